/*
 * Shows three tabs of chat entries taken from the shared static vectors friends, admins and
 * reports, and turns menu and popup choices into network calls. show builds one ButtonGroup per
 * vector, and each row carries a view command (3, 5 or 8) back to this screen. onEvent routes
 * every command id: view commands go to onSelect, which opens a popup for the chosen entry and
 * remembers its index, while other actions read those remembered indices and the panels' current
 * selection. The vectors and panels are edited together, so a vector index and its row index
 * always point at the same entry.
 */
import java.util.Vector;

public final class FriendScreen extends BaseScreen
  implements Callback
{
  /**
   * Shared by all instances, and nothing in this class adds to them; show reads their elements as
   * ChatEntry objects, and the delete commands remove from them.
   */
  public static Vector friends = new Vector();
  public static Vector admins = new Vector();
  public static Vector reports = new Vector();
  public static boolean[] newMessages;
  private ButtonGroup friendPanel;
  private ButtonGroup adminPanel;
  private ButtonGroup reportPanel;
  private MenuItem deleteItem;
  private MenuItem deleteAllItem;
  private MenuItem makeFriendItem;
  private MenuItem sendMessageItem;
  private MenuItem answerItem;
  private MenuItem acceptItem;
  private MenuItem denyItem;
  public ListPanel tabs;
  /**
   * Set by onSelect and -1 when unset; command 6 uses the first of these that is set and then
   * resets it.
   */
  private int selectedFriend = -1;
  private int selectedAdmin = -1;
  private int selectedReport = -1;
  /**
   * Server id of the report entry last opened, kept because accept (77) and deny (78) run after
   * the popup closes and send this id rather than an index.
   */
  private int selectedReportId = -1;
  private MenuItem menuItem;

  public FriendScreen()
  {
    super(true);
    this.title = "MESSAGE";
    this.leftCommand = Dialogs.backCommand;

    // Command id 100 comes back to onEvent, which builds the options menu when the right command
    // is pressed.
    this.menuItem = new MenuItem(100, TextResources.lookup("menu"), this);
    this.rightCommand = this.menuItem;
    Dialogs.closeDialog();
  }

  public final void show(int contentWidth, boolean layoutRecalculated)
  {
    super.show(contentWidth, layoutRecalculated);
    // Index of the first tab that has entries, or -1, checked in the order friends, admins,
    // reports. For example, with friends empty and admins holding 2 entries it ends as 1.
    int firstTab = -1;
    int friendListSize = friends.size();
    int adminListSize = admins.size();
    int reportListSize = reports.size();

    // The tab container leaves one medium margin at the bottom, while each panel below starts one
    // margin down and is two margins shorter.
    this.tabs = new ListPanel(0, 0, this.root.width, Display2.height - Theme.marginMedium);
    this.tabs.tabBar.stretchTabs = true;
    this.root.add(this.tabs, false);

    // Panels are created only on the first show and then kept in fields.
    if (this.friendPanel == null) {
      this.friendPanel = new ButtonGroup(0, Theme.marginMedium, this.root.width, Display2.height - 2 * Theme.marginMedium);
      this.friendPanel.wrapAround = true;
    }
    Label label;
    int i;
    // An empty list gets a single placeholder label instead of rows, and a non-empty friends list
    // makes tab 0 the first choice.
    if (friends.isEmpty()) {
      (label = new Label(TextResources.lookup("noMsg"))).anchor = 17;
      this.friendPanel.add(label);
    } else {
    	firstTab = 0;
    }
    for (int i1 = 0; i1 < friendListSize; i1++)
    {
      // Each row wraps the ChatEntry at the same index, so a panel's selected index can be used
      // directly on its vector.
      ChatMessageItem chatItem = new ChatMessageItem( (ChatEntry) friends.elementAt(i1), 0, 0, Display2.width, 40);
      // Command 3 marks friend rows, admin rows use 5 and report rows use 8, and onEvent sends all
      // three to onSelect.
      chatItem.okCommand = new MenuItem(3, TextResources.lookup("view"), this);
      chatItem.textFont = Fonts.normalFont;
      chatItem.smallFont = Fonts.normalFont;
      this.friendPanel.add(chatItem, false);
    }

    if (this.adminPanel == null) {
      this.adminPanel = new ButtonGroup(0, Theme.marginMedium, this.root.width, Display2.height - 2 * Theme.marginMedium);
      this.adminPanel.wrapAround = true;
    }
    if (admins.isEmpty()) {
      (label = new Label(TextResources.lookup("noMsg"))).anchor = 17;
      this.adminPanel.add(label);
    } else if (firstTab == -1) {
    	firstTab = 1;
    }

    for (i = 0; i < adminListSize; i++)
    {
      ChatMessageItem adminItem = new ChatMessageItem((ChatEntry)admins.elementAt(i), 0, 0, Display2.width, 40);
      adminItem.okCommand = new MenuItem(5, TextResources.lookup("view"), this);
      adminItem.textFont = Fonts.normalFont;
      adminItem.smallFont = Fonts.normalFont;
      this.adminPanel.add(adminItem, false);
    }

    if (this.reportPanel == null) {
      this.reportPanel = new ButtonGroup(0, Theme.marginMedium, this.root.width, Display2.height - 2 * Theme.marginMedium);
      this.reportPanel.wrapAround = true;
    }
    if (reports.isEmpty()) {
      (label = new Label(TextResources.lookup("noMsg"))).anchor = 17;
      this.reportPanel.add(label);
    } else if (firstTab == -1) {
    	firstTab = 2;
    }
    for (i = 0; i < reportListSize; i++) {
      ChatMessageItem reportItem = new ChatMessageItem( (ChatEntry) reports.elementAt(i), 0, 0, Display2.width, 40);
      reportItem.okCommand = new MenuItem(8, TextResources.lookup("view"), this);
      reportItem.textFont = Fonts.normalFont;
      reportItem.smallFont = Fonts.normalFont;
      this.reportPanel.add(reportItem, false);
    }

    this.friendPanel.spacing = Theme.marginTiny;
    this.friendPanel.setColumns(1);
    this.adminPanel.spacing = Theme.marginTiny;
    this.adminPanel.setColumns(1);
    this.reportPanel.spacing = Theme.marginTiny;
    this.reportPanel.setColumns(1);

    // The tabs are added in the order 0, 1, 2, which must match the indices used by firstTab and
    // by the delete-all command.
    this.tabs.addTab(TextResources.lookup("friend"), this.friendPanel);
    this.tabs.addTab("Admin", this.adminPanel);
    this.tabs.addTab(TextResources.lookup("report"), this.reportPanel);
    this.tabs.listener = new TimerResetListener(this);
    // When every list is empty, firstTab stays -1 and the friends tab is shown.
    if (firstTab != -1)
      this.tabs.selectTab(firstTab);
    else
      this.tabs.selectTab(0);
  }

  /**
   * Checks the panels in the order friends, admins, reports and acts on the first one whose
   * selection is in range for its vector, marking that entry read. A friend entry shows its
   * subtitle, with an answer option only when its status is 2. A report with status 1 offers
   * accept (77) and deny (78), and status 5 offers a yes command (101) carrying the entry id.
   * Admin entries and other report statuses end in a plain OK popup.
   */
  private void onSelect()
  {
    ChatEntry entry;
    if ((this.friendPanel.getSelectedIndex() != -1) && (this.friendPanel.getSelectedIndex() < friends.size()))
    {
      // Stored so that the answer command (6) can find this entry after the popup closes.
      this.selectedFriend = this.friendPanel.getSelectedIndex();
      entry = (ChatEntry)friends.elementAt(this.friendPanel.getSelectedIndex());
      entry.read = true;
      if (entry.status == 2)
        this.answerItem = new MenuItem(6, TextResources.lookup("answer"), this);
      else {
        // Cleared so that an answer item built for an earlier entry is not offered again.
        this.answerItem = null;
      }
      PopupWidget.showMessage(entry.subtitle, this.answerItem, null, Dialogs.okCommand);
      return;
    } else if ((this.adminPanel.getSelectedIndex() != -1) && (this.adminPanel.getSelectedIndex() < admins.size()))
    {
      this.selectedAdmin = this.adminPanel.getSelectedIndex();
      entry = (ChatEntry)admins.elementAt(this.adminPanel.getSelectedIndex());
      entry.read = true;
    } else { if ((this.reportPanel.getSelectedIndex() == -1) || (this.reportPanel.getSelectedIndex() >= reports.size()))
        return;
      this.selectedReport = this.reportPanel.getSelectedIndex();
      entry = (ChatEntry)reports.elementAt(this.reportPanel.getSelectedIndex());
      // The id is stored apart from the index because the accept and deny calls take the entry id.
      this.selectedReportId = entry.id;
      entry.read = true;
      switch (entry.status) {
      case 1:
        this.acceptItem = new MenuItem(77, TextResources.lookup("accept"), this);
        this.denyItem = new MenuItem(78, TextResources.lookup("deny"), this);

        if (entry != null) {
          PopupWidget.showMessage(entry.subtitle, this.acceptItem, null, this.denyItem);
        }
        return;
      case 5:
        this.denyItem = new MenuItem(78, TextResources.lookup("deny"), this);
        // The yes item stores the entry id as an Integer, which case 101 unboxes for the friend
        // request.
        PopupWidget.showMessage(new StringBuffer().append(TextResources.lookup("addF")).append(" ").append(entry.title).append(" ").append(TextResources.lookup("intoFList")).toString(), new MenuItem(new Integer(entry.id), 101, TextResources.lookup("yes"), this), null, this.denyItem);
        return;
      }
    }
    // Reached by admin entries and by report statuses other than 1 and 5.
    PopupWidget.showMessage(entry.subtitle, null, null, Dialogs.okCommand);
  }

  /**
   * Sends a friend request for the selected friends row unless its id is the current player's own.
   * A -1 or out-of-range selection does nothing.
   */
  private void makeFriend()
  {
    int index = this.friendPanel.getSelectedIndex();
    if ((index >= 0) && (index < friends.size())) {
      ChatEntry entry = (ChatEntry)friends.elementAt(index);
      if (entry.id != Dialogs.player.id) {
        Network.sendFriendRequest(entry.id, "");
        Dialogs.closeAll();
      }
    }
  }

  /**
   * Checks each tab on its own and removes its selected entry from both the vector and the panel
   * at the same index. This keeps each vector and its panel aligned, and it can remove up to three
   * entries in one call.
   */
  private void removeSelected()
  {
    int friendIndex = this.friendPanel.getSelectedIndex();
    int adminIndex = this.adminPanel.getSelectedIndex();
    int reportIndex = this.reportPanel.getSelectedIndex();
    if ((friendIndex >= 0) && (friendIndex < friends.size())) {
      friends.removeElementAt(friendIndex);
      this.friendPanel.remove(this.friendPanel.get(friendIndex));
    }
    if ((adminIndex >= 0) && (adminIndex < admins.size())) {
      admins.removeElementAt(adminIndex);
      this.adminPanel.remove(this.adminPanel.get(adminIndex));
    }
    if ((reportIndex >= 0) && (reportIndex < reports.size())) {
      reports.removeElementAt(reportIndex);
      this.reportPanel.remove(this.reportPanel.get(reportIndex));
    }
  }

  /**
   * The OK command (103) carries the entry itself, so onEvent can read its id and flag it as
   * replied once the text is sent.
   */
  private void sendMessageTo(ChatEntry entry) {
    Dialogs.showInput(new StringBuffer().append(TextResources.lookup("sendTo")).append(entry.title).append(":").toString(), 
      new MenuItem(entry, 103, TextResources.lookup("OK"), this), 
      Dialogs.okCommand, 0, true);
  }

  /**
   * Dispatches on the command id of the MenuItem in the argument array, and passes any id not
   * handled here to the base screen.
   */
  public final void onEvent(Object arg)
  {
	// Expects arg to be an Object array whose first element is the MenuItem that fired.
	MenuItem command = (MenuItem)((Object[])arg)[0];
    switch (command.commandId)
    {
    case 3:
      onSelect();
      break;
    case 10:
      makeFriend();
      break;
    case 5:
      onSelect();
      break;
    case 8:
      onSelect();
      break;
    case 100:
      // The menu items are rebuilt each time the menu opens, and their ids 0, 1, 10 and 9 are
      // handled by the cases below.
      Vector menuItems = new Vector();
      this.deleteItem = new MenuItem(0, TextResources.lookup("delete"), this);
      this.deleteAllItem = new MenuItem(1, TextResources.lookup("delAll"), this);
      this.makeFriendItem = new MenuItem(10, TextResources.lookup("makeF"), this);
      this.sendMessageItem = new MenuItem(9, TextResources.lookup("sendMessage"), this);

      menuItems.addElement(this.deleteItem);
      menuItems.addElement(this.deleteAllItem);
      menuItems.addElement(this.makeFriendItem);
      menuItems.addElement(this.sendMessageItem);

      showMenu(menuItems, 0);
      break;
    case 0:
      removeSelected();
      break;
    case 1:
      // Only the tab now shown is cleared. For example, with the admin tab open (index 1), only
      // admins and its panel are emptied.
      int index = this.tabs.getSelectedIndex();
      if (index == 0) {
    	  friends.removeAllElements();
    	  this.friendPanel.clear();
      }
      else if (index == 1) {
    	  admins.removeAllElements();
    	  this.adminPanel.clear();
      }
      else if (index == 2) {
    	  reports.removeAllElements();
    	  this.reportPanel.clear();
      }
      break;
    case 9:
      // Two fields, recipient first and message second, which case 102 reads back by those
      // positions.
      String[] labels = { 
          new StringBuffer().append(TextResources.lookup("sendTo")).append(": ").toString(), 
          new StringBuffer().append(TextResources.lookup("message")).append(":").toString() };

        int[] fieldTypes = { 
          0, 
          0 };

        Dialogs.showInput(TextResources.lookup("sendMessage"), 
          labels, 
          fieldTypes, 
          new MenuItem(102, TextResources.lookup("OK"), this), 
          Dialogs.okCommand);
        break;

    case 101:
      int id;
      // The id comes from the yes item built in onSelect for a report with status 5.
      id = ((Integer)command.data).intValue();
      refresh();
      Network.sendFriendRequest(id, "Kết bạn với mình nhé");
      break;
    
    case 16:
        break;
    case 77:
      refresh();
      // Sends the report id saved by onSelect, then removes the selected row in every tab whose
      // selection is in range.
      Network.acceptFriend(this.selectedReportId);
      removeSelected();
      break;
    case 78:
      refresh();
      Network.denyFriend(this.selectedReportId);
      removeSelected();
      break;
    case 6:
      // Only the first remembered index that is set is used and reset; the others keep their
      // values.
      if (this.selectedFriend != -1)
      {
        ChatEntry entry = (ChatEntry)friends.elementAt(this.selectedFriend);
        sendMessageTo(entry);
        this.selectedFriend = -1;
      } else if (this.selectedAdmin != -1) {
        ChatEntry entry = (ChatEntry)admins.elementAt(this.selectedAdmin);
        sendMessageTo(entry);
        this.selectedAdmin = -1;
      } else if (this.selectedReport != -1) {
        ChatEntry entry = (ChatEntry)reports.elementAt(this.selectedReport);
        sendMessageTo(entry);
        this.selectedReport = -1;
      }
      break;
    case 102:
      // Assumes the active dialog is the two-field input opened by command 9.
      InputField input = (InputField)BaseScreen.activeDialog;

      String recipient = input.getValue(0);
      String text = input.getValue(1);

      Network.sendMessage(recipient, text); 
      ((BaseScreen)Display2.getCurrent()).refresh();
      break;
    case 15:
    case 17:
    	break;
    case 103:
    	int recipientId = ((ChatEntry)command.data).id;
    	String message;
    	
    	message = ((InputField)BaseScreen.activeDialog).textField.normalizeString();

        // An empty normalized text sends nothing and leaves the entry not flagged as replied.
        if (message.length() == 0) {
          break;
        }
        Network.sendPrivate(recipientId, message);
        ChatEntry entry = (ChatEntry)command.data;
        entry.replied = true;

        Dialogs.showMessage(TextResources.lookup("sentMsg"), true);
        break;
    default:
        super.onEvent(arg);
    }
  }
}
