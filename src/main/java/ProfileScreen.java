/*
 * Builds and drives a profile screen whose layout is chosen by the static screenType before
 * construction. Type 0 or 13 gives a tabbed view with general info and editable contact fields,
 * and 13 adds an achievements tab. Type 1 gives a paged diary of posts with reply lists, and type
 * 2 gives a paged friend list. Every MenuItem built here reports back through onEvent, which
 * switches on its commandId to send Network requests, open dialogs or edit currentUser locally.
 * Public methods such as setUser, setPosts, setReplies and setFriendList rebuild the widgets from
 * the data handed to them. Static fields hold shared state across calls and instances: the layout
 * type, read-only mode, friend mode, page counters and the current selection.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each MenuItem is created with this screen as its third argument, and onEvent tells the items
 * apart by their commandId.
 */
public final class ProfileScreen extends BaseScreen implements Callback {
    /**
     * Target user for diary, like and comment requests. setUser sets it, and setPosts also sets it
     * unless it is given -1.
     */
    private int userId;
    private ButtonGroup diaryPanel;
    /**
     * Static, so every instance sees the same profile. setUser replaces it, commands 6 to 8 change
     * its gender, 34 writes the edited fields into it, and a province command changes its
     * provinceId.
     */
    public static PlayerProfile currentUser = new PlayerProfile();
    /**
     * Once true, command 1 on the user's own profile asks for save confirmation instead of
     * closing. Case 5 sets it as soon as the gender or province picker is opened.
     */
    private boolean dirty = false;
    private WrappedTextPanel2 diaryInput;
    private ToggleItem avatarItem;
    private ToggleItem diaryAvatar;
    private ToggleItem shareButton;
    private Label fullNameLabel;
    private TextField2 fullNameField;
    private Label nameLabel, regionLabel, gloryLabel, oldLabel, kindScoreLabel, phoneLabel, provinceLabel, yearLabel, emailLabel, genderLabel;
    private ToggleItem genderButton;
    private TextField2 yearField, phoneField;
    private ToggleItem provinceButton;
    private TextField2 emailField;
    private Label homeLabel;
    /**
     * Each command's numeric id is the case label it reaches in onEvent, for example cmdEdit
     * carries 5 and cmdSave carries 34.
     */
    private MenuItem cmdChangePassword, cmdOk, cmdEdit, cmdSave, cmdCancel;
    private MenuItem cmdNam, cmdNu, cmdNoKnow;
    private MenuItem cmdReType, cmdComment, cmdShareComment, cmdShare;
    private MenuItem cmdLike, cmdUnlike, cmdDeleteDiary, cmdDeleteComment, cmdLikes, cmdHandle;
    private MenuItem cmdClose;
    private MenuItem cmdAddFriend, cmdSendMsg, cmdAddFriendList, cmdVisit;
    private MenuItem cmdDelFriend;
    private MenuItem cmdSendMessage, cmdOkMessage, cmdUpdate;
    private MenuItem cmdAccept, cmdDeny;
    private MenuItem cmdFindFriend, cmdEmotion;
    private MenuItem cmdAchieveTienLen, cmdAchieveCaro, cmdAchieveCoTuong;
    /**
     * Holds 1, 3 or 5, set by commands 71, 70 and 72. showGameMenu uses it to pick the tab label
     * and to drop the third title when it is 1.
     */
    private int gameType;
    /**
     * Row height for the contact fields, set to 20 only in the profile layout. The choice buttons
     * are made two pixels taller than it.
     */
    private int rowHeight;
    /**
     * A page holding at least this many entries is treated as full, so a next-page control is
     * offered. Replies use 3, posts 10 and friends 10, and friend pages also serve as request
     * offsets, for example page 2 starts at 20.
     */
    private static byte replyPageSize = 3;
    private static byte postPageSize = 10;
    private static byte friendPageSize = 10;
    /**
     * Read by the constructor to choose the layout, so it must be set before the screen is
     * created. Values 0 and 13 give the profile tabs, 1 the diary and 2 the friend list.
     */
    public static byte screenType;
    /**
     * The value 1 makes setUser lock every contact field and picker. The value 0 enables the
     * password and home-name menu entries, the friend-list menu and the visit and message buttons
     * on friends.
     */
    public static byte readOnly;

    /**
     * Posts currently drawn, in the same order as the ExpandableList children of the diary's
     * scroll panel. setReplies and clearReplies rely on that order to pair a post with its widget
     * by index.
     */
    private Vector posts = new Vector();
    Vector replies = new Vector();
    private Vector friends = new Vector();
    /**
     * The list that was shown before the last setFriendList call. The back command 1000 redraws
     * it.
     */
    private Vector previousFriends = new Vector();
    /**
     * Id of the post that the diary commands act on, or -1 when no post is selected.
     * removeSelected resets it after deleting a post.
     */
    public static int selectedPostId = -1;
    static int selectedReplyId = -1;
    /**
     * User chosen for a friend action. Commands 21, 50 and 232 and removeFriend set it back to -1
     * after use, and command 21 falls back to the focused friend row while it is -1.
     */
    public int selectedUserId = -1;
    public static int friendCount;
    public boolean authorIsFriend = false;
    /**
     * Nickname picked by command 42 for the message dialog. Command 43 sends to it and then clears
     * it.
     */
    private String messageTarget = "";
    /**
     * Zero-based page of the diary. Commands 30, 31 and 44 move it before each request, and
     * setPosts steps it back after drawing a short page beyond the first.
     */
    private int diaryPage = 0;

    /**
     * Current friend-list mode: 0 for friends, or modeWaiting, modeSent or modeSuggest. The
     * numeric cases in setFriendList and in back command 1000 use the same values 1, 2 and 3.
     */
    public static int friendMode = 0;
    public static int modeWaiting = 1;
    public static int modeSent = 2;
    private static int modeSuggest = 3;
    /**
     * Separate page counters for each mode: friendPage for friends, pageIndex for waiting requests
     * and requestPage for sent requests. They are static, so case 2 of the constructor resets them
     * for a fresh friend screen.
     */
    private static int friendPage = 0;
    /**
     * While false, closing the waiting-request view reloads the friend list instead of calling
     * show(null). Closing in that mode when it is true resets it and then calls show(null).
     */
    private static boolean flagNewPage = false;
    private static int pageIndex = 0;
    private static int requestPage = 0;
    private static boolean hasNextPage = true;

    /**
     * Avatar box size, 36 by 45. The name and home labels start at x = 10 + 36 + 5 = 51, just
     * right of the avatar.
     */
    private static byte itemWidth = 36;
    private static byte itemHeight = 45;
    /**
     * Any value other than -1 makes commands 11, 16 and 17 show a please-wait message naming
     * waitSeconds instead of sending.
     */
    private int pendingRequest = -1;
    private static int waitSeconds = 10;

    private ButtonGroup inputPanel;
    private ListPanel tabPanel;
    private ButtonGroup contactPanel;
    private ButtonGroup commonInfoPanel;
    private ButtonGroup friendPanel;

    /**
     * Set by a find-friend search (command 61). While it is true, back (1000) leaves the page
     * counters alone, and an empty result still offers back.
     */
    private boolean friendPageLoaded = false;
    /**
     * Set to currentUser.avatarId just before the next diary page is requested by command 30.
     */
    public static int diaryAvatarId = -1;
    /**
     * Static copy of the id given to setUser, used for the achievement requests 70 to 72.
     */
    private static int profileUserId;
    /**
     * Set by removeFriend so that a page which shrank below friendPageSize after a deletion keeps
     * its ">>>" link. setFriendList clears it after drawing a non-empty list.
     */
    private static boolean friendsChanged = false;

    public ProfileScreen() {
        super(true);

        screenId = "PROFILE";

        // Commands needed by every layout are built first. The per-layout commands follow inside
        // the screenType branches.
        cmdClose = new MenuItem(1, TextResources.lookup("close"), this);
        leftCommand = new MenuItem(2, TextResources.lookup("menu"), this);

        cmdOk = new MenuItem(4, TextResources.lookup("OK"), this);
        cmdEdit = new MenuItem(5, TextResources.lookup("edit"), this);
        cmdNam = new MenuItem(6, TextResources.lookup("nam"), this);
        cmdNu = new MenuItem(7, TextResources.lookup("nu"), this);
        cmdNoKnow = new MenuItem(8, TextResources.lookup("noknow"), this);
        cmdAddFriend = new MenuItem(20, TextResources.lookup("addF"), this);
        cmdSendMsg = new MenuItem(50, TextResources.lookup("addF"), this);
        cmdVisit = new MenuItem(21, TextResources.lookup("visit"), this);
        cmdDelFriend = new MenuItem(23, TextResources.lookup("delFriend"), this);
        cmdAccept = new MenuItem(28, TextResources.lookup("accept"), this);
        cmdDeny = new MenuItem(29, TextResources.lookup("deny"), this);
        cmdSave = new MenuItem(34, TextResources.lookup("save"), this);
        cmdCancel = new MenuItem(35, TextResources.lookup("cancel"), this);
        cmdChangePassword = new MenuItem(37, TextResources.lookup("changePw"), this);
        cmdAddFriendList = new MenuItem(41, TextResources.lookup("addF"), this);
        cmdSendMessage = new MenuItem(42, TextResources.lookup("sendMessage"), this);
        cmdOkMessage = new MenuItem(43, TextResources.lookup("OK"), this);
        cmdReType = new MenuItem(51, TextResources.lookup("reType"), this);
        cmdEmotion = new MenuItem(55, TextResources.lookup("emotion"), this);
        // Type 13 passes this branch as well, so the switch below can add its achievements tab to
        // the tabPanel built here. In types 1 and 2 tabPanel stays null.
        if (screenType == 0 || screenType == 13) {
            tabPanel = new BlankPanel(this, 0, 0, Display2.width, Display2.height - Theme.marginMedium);
            rightCommand = cmdClose;
            avatarItem = new ToggleItem();
            avatarItem.padding = 0;
            // Avatar sits at (10, 8). It shows the default avatar until onEnter finds the real
            // item image.
            avatarItem.setBounds(10, 8, itemWidth, itemHeight);
            avatarItem.setImage(Assets.defaultAvatar);
            avatarItem.focusable = false;
            avatarItem.padding = 2;
            avatarItem.margin = 1;
            nameLabel = new Label(GameController.friendName, Fonts.normalFont);
            nameLabel.setBounds(10 + itemWidth + 5, 8, Display2.width, 20);

            homeLabel = new Label(TextResources.lookup("homeName") + ":", Fonts.smallFont);
            homeLabel.setBounds(10 + itemWidth + 5, 28, Display2.width, 20);
            regionLabel = new Label(TextResources.lookup("buildings"), Fonts.smallFont);
            // The rows below the avatar are 20 pixels apart, at y = 53, 73, 93 and 113.
            regionLabel.setBounds(10, 53, Display2.width, 20);
            gloryLabel = new Label(TextResources.lookup("glory") + ":", Fonts.smallFont);
            gloryLabel.setBounds(10, 73, Display2.width, 20);
            oldLabel = new Label(TextResources.lookup("old") + ":", Fonts.smallFont);
            oldLabel.setBounds(10, 93, Display2.width, 20);
            kindScoreLabel = new Label(TextResources.lookup("kindScore") + ":", Fonts.smallFont);
            kindScoreLabel.setBounds(10, 113, Display2.width, 20);
            // Its height leaves room for the bottom margin and the tab bar, so the page fits under
            // the tabs.
            commonInfoPanel = new ButtonGroup(0, 0, Display2.width, Display2.height - Theme.marginMedium - tabPanel.tabBar.height);
            commonInfoPanel.add(avatarItem);
            commonInfoPanel.add(nameLabel);
            commonInfoPanel.add(homeLabel);
            commonInfoPanel.add(regionLabel);
            commonInfoPanel.add(gloryLabel);
            commonInfoPanel.add(oldLabel);
            commonInfoPanel.add(kindScoreLabel);

            rowHeight = 20;
            fullNameLabel = new Label(TextResources.lookup("fullName") + ":", Fonts.normalFont);
            fullNameLabel.focusable = true;
            fullNameField = new TextField2();
            fullNameField.height = rowHeight;
            fullNameField.margin = 0;
            // The year and phone fields use constraint 1 and at most 4 and 12 characters, while
            // the name field uses constraint 0. Each shows the "noenter" hint when empty.
            fullNameField.setConstraints(0);
            fullNameField.hint = TextResources.lookup("noenter");
            genderLabel = new Label(TextResources.lookup("gender") + ":", Fonts.normalFont);
            genderButton = new ToggleItem();
            genderButton.height = rowHeight + 2;
            genderButton.text = TextResources.lookup("noknow");
            // The gender and province buttons both carry cmdEdit, so case 5 of onEvent tells them
            // apart by the widget passed with the command.
            genderButton.okCommand = cmdEdit;
            genderButton.margin = 1;
            genderButton.font = Fonts.normalFont;
            yearLabel = new Label(TextResources.lookup("year") + ":", Fonts.normalFont);
            yearField = new TextField2();
            yearField.height = rowHeight;
            yearField.margin = 0;
            yearField.maxLength = 4;
            yearField.setConstraints(1);
            yearField.hint = TextResources.lookup("noenter");
            phoneLabel = new Label(TextResources.lookup("phoneNo") + ":", Fonts.normalFont);
            phoneField = new TextField2();
            phoneField.height = rowHeight;
            phoneField.margin = 0;
            phoneField.setConstraints(1);
            phoneField.maxLength = 12;
            phoneField.hint = TextResources.lookup("noenter");
            emailLabel = new Label(TextResources.lookup("email") + ":", Fonts.normalFont);
            emailField = new TextField2();
            emailField.height = rowHeight;
            emailField.margin = 0;
            emailField.hint = TextResources.lookup("noenter");
            provinceLabel = new Label(TextResources.lookup("province") + ":", Fonts.normalFont);
            provinceButton = new ToggleItem();
            provinceButton.height = rowHeight + 2;
            provinceButton.okCommand = cmdEdit;
            provinceButton.margin = 1;
            provinceButton.font = Fonts.normalFont;
            contactPanel = new ButtonGroup();
            // Scroll content height is six label rows plus six field rows plus 4. With a label
            // height of 15 that gives 90 + 120 + 4 = 214.
            contactPanel.contentSize.posY = provinceLabel.height * 6 + rowHeight * 6 + 4;
            contactPanel.add(fullNameLabel);
            contactPanel.add(fullNameField);
            contactPanel.add(genderLabel);
            contactPanel.add(genderButton);
            contactPanel.add(yearLabel);
            contactPanel.add(yearField);
            contactPanel.add(phoneLabel);
            contactPanel.add(phoneField);
            contactPanel.add(emailLabel);
            contactPanel.add(emailField);
            contactPanel.add(provinceLabel);
            contactPanel.add(provinceButton);
            contactPanel.scrollableY = true;
            contactPanel.padding = Theme.marginTiny;
            contactPanel.setBounds(0, 0, root.width, root.height - (Theme.marginMedium << 1));
            contactPanel.setLayout(1);

            tabPanel.tabBar.stretchTabs = true;

            tabPanel.addTab(TextResources.lookup("commonInfo"), commonInfoPanel);
            tabPanel.addTab(TextResources.lookup("contact"), contactPanel);
            // Tab changes are reported to this screen. The default branch of onEvent treats
            // command -1 while tab 1 is selected as the contact tab being opened.
            tabPanel.listener = this;
            tabPanel.selectTab(0);

            tabPanel.tabBar.width = Display2.width;

            root.add(tabPanel);
        }
        // Types 1 and 2 return once their own panel is built. Type 13 only appends its tab, and
        // type 0 needs nothing more.
        switch (screenType) {
            case 1:
                subtitle = TextResources.lookup("diary");
                cmdLike = new MenuItem(11, TextResources.lookup("like"), this);
                cmdUnlike = new MenuItem(12, TextResources.lookup("unlike"), this);
                cmdDeleteDiary = new MenuItem(13, TextResources.lookup("delete"), this);
                cmdDeleteComment = new MenuItem(14, TextResources.lookup("delete"), this);
                cmdShare = new MenuItem(16, TextResources.lookup("share"), this);
                cmdComment = new MenuItem(17, TextResources.lookup("comment"), this);
                cmdShareComment = new MenuItem(18, TextResources.lookup("share"), this);
                cmdLikes = new MenuItem(19, TextResources.lookup("likes"), this);
                cmdHandle = new MenuItem(22, TextResources.lookup("handle"), this);
                cmdUpdate = new MenuItem(44, TextResources.lookup("update"), this);
                diaryInput = new WrappedTextPanel2(Theme.marginMedium);
                diaryInput.font = Fonts.normalFont;
                diaryInput.secondaryFont = Fonts.normalFont;
                diaryInput.hint = TextResources.lookup("think?");
                diaryInput.okCommand = cmdShare;
                // The diary avatar is a TargetSyncTask bound to this screen, and getDiaryAvatar
                // exposes it.
                diaryAvatar = new TargetSyncTask(this);
                diaryAvatar.padding = 0;
                diaryAvatar.setBounds(0, Theme.marginMedium + Theme.marginTiny, itemWidth, itemHeight);
                diaryAvatar.setImage(Assets.defaultAvatar);
                diaryAvatar.focusable = false;
                diaryPanel = new ClearScreenPanel(this);
                diaryPanel.scrollY = 0;
                diaryPanel.scrollableY = false;
                diaryPanel.padding = Theme.marginTiny;
                // OK on the diary panel runs cmdHandle (22), which opens the context menu for the
                // current selection.
                diaryPanel.okCommand = cmdHandle;
                shareButton = new ToggleItem(TextResources.lookup("share"));
                shareButton.okCommand = cmdShare;
                // Creates the input row empty. setPosts fills it with the text input and avatar on
                // its first call.
                initInputPanel();
                root.add(diaryPanel, false);
                diaryPanel.scrollY = 0;
                diaryPanel.setBounds(0, Theme.marginMedium, Display2.width, Display2.height - (Theme.marginMedium << 1));
                diaryPanel.setLayout(1);
                return;
            case 2:
                // The page counters are static and may still hold values from an earlier friend
                // screen, so they start again from zero.
                friendPage = 0;
                requestPage = 0;
                pageIndex = 0;
                cmdFindFriend = new MenuItem(60, TextResources.lookup("findFriend"), this);
                createFriendPanel();
                return;
            case 13:
                {
                    // Index 0 maps to command 70, index 1 to 71 and index 2 to 72. Those commands
                    // set gameType to 3, 1 and 5 and request the achievements.
                    String[] labels = new String[]{TextResources.lookup("tienLen"), TextResources.lookup("caro"), TextResources.lookup("coTuong")};
                    ButtonGroup menuPanel;
                    cmdAchieveCaro = new MenuItem(71, TextResources.lookup("achieve"), this);
                    cmdAchieveTienLen = new MenuItem(70, TextResources.lookup("achieve"), this);
                    cmdAchieveCoTuong = new MenuItem(72, TextResources.lookup("achieve"), this);
                    menuPanel = new ButtonGroup();
                    menuPanel.scrollableY = true;
                    menuPanel.padding = Theme.marginTiny;
                    menuPanel.setBounds(0, 0, root.width, root.height - (Theme.marginMedium << 1));
                    for (int i = 0; i < labels.length; i++) {
                        ToggleItem btn;
                        btn = new ToggleItem(labels[i], Fonts.normalFont);
                        btn.focusFont = Fonts.boldFont;
                        switch (i) {
                            case 0:
                                btn.okCommand = cmdAchieveTienLen;
                                break;
                            case 1:
                                btn.okCommand = cmdAchieveCaro;
                                break;
                            case 2:
                                btn.okCommand = cmdAchieveCoTuong;
                                break;
                            default:
                                break;
                        }
                        menuPanel.add(btn);
                    }
                    menuPanel.setLayout(1);
                    // tabPanel exists here because type 13 also went through the profile branch
                    // above.
                    tabPanel.addTab(TextResources.lookup("achieve"), menuPanel);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the whole diary panel. The input row comes first, then one ExpandableList per post
     * in a scroll panel with a previous/next row. Pass targetUserId -1 and a null name to keep the
     * current user and subtitle, as removeSelected does.
     */
    public final void setPosts(Vector postList, int targetUserId, String characterName) {
        if (targetUserId != -1) {
            this.userId = targetUserId;
        }
        if (characterName != null && !characterName.equals("")) {
            subtitle = TextResources.lookup("diary") + " " + characterName;
        }
        // Children are added only while the group is empty, so repeated calls do not stack a
        // second input row.
        if (inputPanel == null) {
            initInputPanel();
        }
        if (inputPanel.size() == 0) {
            inputPanel.add(diaryInput);
            inputPanel.add(diaryAvatar);
        }

        diaryPanel.clear();
        diaryPanel.add(inputPanel);
        diaryInput.requestFocus();
        // The input fills the width right of the avatar. `margin + padding << 1` is (margin +
        // padding) * 2 because + binds tighter than <<. For width 240, margin 0 and padding 2 that
        // gives 240 - 4 - 3 - 36 = 197 at x = 37.
        diaryInput.setBounds(itemWidth + 1, 0, diaryPanel.width - (diaryPanel.margin + diaryPanel.padding << 1) - 3 - itemWidth, 40);
        diaryAvatar.setBounds(0, 0, itemWidth, itemHeight);
        diaryAvatar.margin = 1;
        // For a null or empty list only the input row is drawn, and posts keeps its previous
        // contents.
        if (postList != null && !postList.isEmpty()) {
            this.posts = postList;
            // The scroll panel sits directly below the input row and takes the rest of the diary
            // height.
            ButtonGroup scrollPanel = new ButtonGroup(0, inputPanel.height, Display2.width, diaryPanel.height - inputPanel.height - (diaryPanel.padding + diaryPanel.margin << 1));
            ToggleItem prevButton;
            ToggleItem nextButton;
            int i;
            FriendRecord fr;
            ExpandableList diaryItem;
            ButtonGroup pageGroup;

            scrollPanel.scrollY = 0;
            scrollPanel.setLayout(1);
            scrollPanel.scrollableY = true;

            for (i = 0; i < this.posts.size(); i++) {
                fr = (FriendRecord) this.posts.elementAt(i);
                // Widgets are added in post order, so child i of this panel belongs to posts
                // element i. The page row, when present, comes after them.
                diaryItem = new ExpandableList(fr, 0, 0, diaryPanel.width - (diaryPanel.padding << 1), 0, (byte) 1);
                diaryItem.headerBar.bodyFont = Fonts.normalFont;
                diaryItem.headerBar.textFont = Fonts.normalFont;
                diaryItem.headerBar.titleFont = Fonts.linkFont;
                diaryItem.headerBar.footerFont = Fonts.noteFont;
                diaryItem.headerBar.listener = new StateCopier(this, fr);
                scrollPanel.add(diaryItem);
            }

            nextButton = new ToggleItem();
            prevButton = new ToggleItem();
            nextButton.anchor = Graphics.TOP | Graphics.RIGHT;
            pageGroup = new ButtonGroup();
            pageGroup.add(prevButton);
            pageGroup.add(nextButton);
            pageGroup.height = nextButton.height;
            pageGroup.width = scrollPanel.width;
            pageGroup.align = 0;
            pageGroup.setLayout(2);
            // The page row appears only if there is a previous page or this page is full. Page 0
            // with fewer than 10 posts shows no row.
            if (diaryPage > 0 || this.posts.size() >= postPageSize) {
                scrollPanel.add(pageGroup);
            }
            // The next label is the 1-based number of the next page, so diaryPage 0 shows "2 >>>".
            // Command 30 advances diaryPage before requesting.
            if (this.posts.size() >= postPageSize) {
                nextButton.okCommand = new MenuItem(30, TextResources.lookup("OK"), this);
                nextButton.setLabel((diaryPage + 2) + " >>>");
            } else {
                // Command -1 matches no case of its own and falls through to the default branch of
                // onEvent.
                nextButton.okCommand = new MenuItem(-1, TextResources.lookup("OK"), this);
            }

            if (diaryPage > 0) {
                prevButton.okCommand = new MenuItem(31, TextResources.lookup("OK"), this);
                prevButton.setLabel("<<< " + diaryPage);
            } else {
                prevButton.setLabel("");
                prevButton.okCommand = new MenuItem(-1, TextResources.lookup("OK"), this);
                prevButton.focusable = false;
            }
            // Both buttons take half the width minus one, for example 119 each on a 240-wide
            // panel.
            nextButton.width = prevButton.width = (scrollPanel.width >> 1) - 1;
            diaryPanel.add(scrollPanel);
            diaryPanel.setLayout(1);
            scrollPanel.scrollY = 0;
            // After a short page beyond the first, the counter steps back by one. With diaryPage 2
            // and 3 posts the label reads "<<< 2" and diaryPage ends at 1.
            if (diaryPage > 0 && postList.size() < postPageSize) {
                diaryPage--;
            }
        }
    }

    private void initInputPanel() {
        inputPanel = new ButtonGroup();
        inputPanel.setLayout(0);
        // The row is two medium margins plus 5 pixels high. That height also sets the y offset of
        // the posts' scroll panel in setPosts.
        inputPanel.setBounds(0, 0, Display2.width, (Theme.marginMedium << 1) + 5);
    }

    /**
     * Acts only while tab index 2 is selected and titles were given. Index 2 is the achievements
     * tab of layout 13.
     */
    public final void showGameMenu(String[] gameTitles) {
        if (tabPanel.getSelectedIndex() != 2 || gameTitles == null) {
            return;
        }
        ButtonGroup gamePanel = new ButtonGroup();
        gamePanel.scrollableY = true;
        gamePanel.padding = Theme.marginTiny;

        // gameType 1 is the value set by command 71, the caro button.
        for (int i = 0; i < gameTitles.length; i++) {
            // caro has no third entry
            if (gameType != 1 || i != 2) {
                ToggleItem titleItem = new ToggleItem(gameTitles[i], Fonts.normalFont);
                titleItem.focusFont = Fonts.boldFont;
                gamePanel.add(titleItem, false);
            }
        }
        // Each game type looks up its tab by label. An existing tab is only selected and the panel
        // built above is not attached. Otherwise the panel becomes a new tab, which is then
        // selected by its text.
        switch (gameType) {
            case 1:
                {
                    int index = tabPanel.indexOfLabel(TextResources.lookup("caro"));
                    if (index != -1) {
                        tabPanel.selectTab(index);
                    } else {
                        tabPanel.addTab(TextResources.lookup("caro"), gamePanel);
                        tabPanel.selectByText(TextResources.lookup("caro"));
                    }
                }
                break;
            case 3:
                {
                    int index = tabPanel.indexOfLabel(TextResources.lookup("tienLen"));
                    if (index != -1) {
                        tabPanel.selectTab(index);
                    } else {
                        tabPanel.addTab(TextResources.lookup("tienLen"), gamePanel);
                        tabPanel.selectByText(TextResources.lookup("tienLen"));
                    }
                }
                break;
            case 5:
                {
                    int index = tabPanel.indexOfLabel(TextResources.lookup("coTuong"));
                    if (index != -1) {
                        tabPanel.selectTab(index);
                    } else {
                        tabPanel.addTab(TextResources.lookup("coTuong"), gamePanel);
                        tabPanel.selectByText(TextResources.lookup("coTuong"));
                    }
                }
                break;
            default:
                break;
        }
        gamePanel.setLayout(1);
    }

    /**
     * Nothing is redrawn when the same Vector instance is passed again. Otherwise the matching
     * post's reply widgets are replaced, and its replyCount and replyPage are updated.
     */
    public final void setReplies(Vector replyList, int postId) {
        FriendRecord fr;
        FriendRecord reply;
        ToggleItem replyBar;
        ExpandableList diaryItem;
        ButtonGroup scrollPanel;
        int i, j;
        ToggleItem prevButton;
        ToggleItem nextButton;
        ButtonGroup pageGroup;

        if (this.replies != replyList) {
            this.replies = replyList;
            // Child 0 of the diary panel is the input row and child 1 is the posts' scroll panel,
            // in the order setPosts adds them.
            scrollPanel = (ButtonGroup) diaryPanel.get(1);
            for (j = 0; j < posts.size(); j++) {
                fr = (FriendRecord) posts.elementAt(j);
                if (fr.commentId == postId) {
                    // A full page moves replyPage forward so that command 32 asks for the
                    // following page. For example, replyPage 0 with 3 replies becomes 1, and
                    // command 32 then requests page 1.
                    if (replyList.size() >= replyPageSize) {
                        fr.replyPage++;
                    }
                    diaryItem = (ExpandableList) scrollPanel.get(j);
                    fr.replyCount = this.replies.size();
                    diaryItem.contentList.clear();
                    for (i = 0; i < this.replies.size(); i++) {
                        reply = (FriendRecord) this.replies.elementAt(i);
                        // Each reply is shown as "nickname: content - (likeCount)" and opens the
                        // context menu through cmdHandle.
                        replyBar = new ColoredBar(this, reply.nickname + ": " + reply.content + " - (" + reply.likeCount + ")");
                        replyBar.font = Fonts.normalFont;
                        replyBar.focusFont = Fonts.linkFont;
                        replyBar.okCommand = cmdHandle;
                        replyBar.listener = this;
                        replyBar.setImage(Assets.replyBackground);
                        replyBar.height = Theme.barHeight;
                        diaryItem.addContent(replyBar);
                    }

                    nextButton = new ToggleItem(">");
                    prevButton = new ToggleItem("<");
                    nextButton.width = prevButton.width = (diaryItem.width >> 1) - 1;
                    nextButton.anchor = Graphics.TOP | Graphics.RIGHT;
                    // Commands 32 and 33 page through replies of selectedPostId. Command 33 undoes
                    // the advance made here before stepping back.
                    nextButton.okCommand = new MenuItem(32, TextResources.lookup("OK"), this);
                    prevButton.okCommand = new MenuItem(33, TextResources.lookup("OK"), this);

                    pageGroup = new ButtonGroup();
                    pageGroup.add(prevButton);
                    pageGroup.add(nextButton);
                    pageGroup.height = nextButton.height;
                    pageGroup.width = diaryItem.width;
                    pageGroup.setLayout(2);
                    pageGroup.align = Graphics.VCENTER;

                    // The paging row is added only for a full page or for any page after the
                    // first.
                    if (this.replies.size() >= replyPageSize || fr.replyPage > 0) {
                        diaryItem.addContent(pageGroup);
                    }

                    // Layout is redone from the inner list outward, so each container picks up its
                    // child's new height.
                    diaryItem.relayout();
                    scrollPanel.relayout();
                    diaryPanel.relayout();
                    return;
                }
            }
        }
    }

    /**
     * Empties the reply list of the post matching selectedPostId and sets its replyCount to 0. It
     * uses the same index pairing between posts and scroll-panel children as setReplies.
     */
    public final void clearReplies() {
        ButtonGroup scrollPanel;
        int i;

        scrollPanel = (ButtonGroup) diaryPanel.get(1);
        for (i = 0; i < posts.size(); i++) {
            FriendRecord fr = (FriendRecord) posts.elementAt(i);
            if (fr.commentId == selectedPostId) {
                fr.replyCount = 0;
                ExpandableList diaryItem = (ExpandableList) scrollPanel.get(i);
                diaryItem.contentList.clear();
                diaryItem.relayout();
                diaryPanel.relayout();
                return;
            }
        }
    }

    /**
     * Closes the open menu first, then lists every province as a command. Nothing is shown while
     * IdNameTable.entries is null.
     */
    public final void showProvinces() {
        String provinceName;
        int provinceId;
        int i;
        int size;
        Vector v;
        int selectedIdx = -1;
        dismiss();
        if (IdNameTable.entries == null) {
            return;
        }
        v = new Vector();
        size = IdNameTable.entries.size();

        // Each command id is provinceId + 300000, and the default branch of onEvent subtracts it
        // back. Province 12 becomes command 300012, which sets provinceId 12.
        for (i = 0; i < size; i++) {
            provinceName = ((IdNameTable) IdNameTable.entries.elementAt(i)).name;
            provinceId = ((IdNameTable) IdNameTable.entries.elementAt(i)).id;
            // province commands are numbered from 300000 upwards
            v.addElement(new MenuItem(provinceId + 300000, provinceName, this));

            if (selectedIdx == -1 && currentUser.provinceId == provinceId) {
                selectedIdx = i;
            }
        }
        showMenu(v, 2);
        // Focuses the first entry matching the user's current province in the menu just opened.
        if (selectedIdx != -1) {
            ((BaseScreen) Display2.current).menu.get(selectedIdx).requestFocus();
        }
    }

    public final void paintBackground() {
        // Clears the whole screen to white.
        Display2.graphics.setColor(0xffffff);
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
    }

    /**
     * Shows the given profile in the profile tabs and makes it currentUser. The labels and fields
     * it writes exist only in layouts 0 and 13.
     */
    public final void setUser(PlayerProfile user) {

        currentUser = user;
        userId = user.id;
        System.out.println("current user id: " + userId);
        profileUserId = user.id;

        // On someone else's profile the menu command is removed, leaving only close.
        if (user.id != Dialogs.player.id) {
            leftCommand = null;
            rightCommand = cmdClose;
        }

        nameLabel.text = user.nickname;
        homeLabel.text = TextResources.lookup("homeName") + ": " + (user.homeName.equals("") ? TextResources.lookup("noenter") : user.homeName);
        GameController.homeLabel = user.homeName;
        regionLabel.text = TextResources.lookup("region") + ": " + user.region;
        String percent = "0 %";

        // The percentage is integer progress within the current level. With start 1000, end 2000
        // and glory 1250: (250 * 100) / 1000 = 25%. The guard avoids dividing by zero when end is
        // not above start, leaving "0 %".
        if (user.levelEndPoints - user.levelStartPoints > 0) {
            percent = "" + (user.gloryPoints - user.levelStartPoints) * 100 / (user.levelEndPoints - user.levelStartPoints) + "%";
        }

        gloryLabel.text = TextResources.lookup("glory") + ": " + user.level + " (" + percent + ")";
        oldLabel.text = TextResources.lookup("old") + "mGO: " + user.oldScore;
        kindScoreLabel.text = TextResources.lookup("kindScore") + ": " + user.kindScore;

        fullNameField.setText(user.fullName);
        // Gender 1 shows "nam" and 0 shows "noknow". Any other value, as set by command 7 with 2,
        // shows "nu".
        String sex = currentUser.gender == 1 ? TextResources.lookup("nam") : currentUser.gender == 0 ? TextResources.lookup("noknow") : TextResources.lookup("nu");

        genderButton.text = sex;
        yearField.setText("" + currentUser.birthYear);
        phoneField.setText("" + currentUser.phone);
        emailField.setText("" + currentUser.email);
        provinceButton.text = IdNameTable.nameOf(currentUser.provinceId);
        // Only the value 1 locks the fields and removes the pickers' commands. The value 0 leaves
        // them as they were.
        if (readOnly == 1) {
            fullNameField.setReadOnly(true);
            genderButton.okCommand = null;
            yearField.setReadOnly(true);
            phoneField.setReadOnly(true);
            emailField.setReadOnly(true);
            provinceButton.okCommand = null;
        }
    }

    /**
     * After the base entry steps, the default avatar is replaced by the user's item image once
     * that image is available. Checking for the default image means a picture already set is left
     * alone.
     */
    public final void onEnter() {
        super.onEnter();

        if ((screenType == 0 || screenType == 13) && currentUser.avatarId != -1
                && avatarItem.image == Assets.defaultAvatar && Assets.getItemImage(currentUser.avatarId) != null) {
            avatarItem.setImage(Assets.getItemImage(currentUser.avatarId));
        }
    }

    /**
     * Accepts an address with one "@" and no spaces, a non-empty local part and domain, and no dot
     * next to the "@". The domain must contain a dot, no "..", and a top level of 2 to 5
     * characters. The local part may use only letters, digits, ".", "-" and "_", with no "..".
     */
    private static boolean isValidEmail(String email) {
        if (email == null || email.length() == 0) {
            return false;
        }

        // A space anywhere rejects, as does a missing "@". The later check on the domain rejects a
        // second "@".
        if (email.indexOf("@") == -1 || email.indexOf(" ") != -1) {
            return false;
        }

        int len = email.length();
        int atIndex = email.indexOf("@");
        String before = email.substring(0, atIndex);
        String after = email.substring(atIndex + 1, len);

        // Both parts are non-empty past this check, so reading the characters at atIndex - 1 and
        // atIndex + 1 below stays in range.
        if (before.length() == 0 || after.length() == 0) {
            return false;
        }
        // no "." directly before or after the "@"
        if (email.charAt(atIndex - 1) == '.') {
            return false;
        }
        if (email.charAt(atIndex + 1) == '.') {
            return false;
        }

        //there must be a "." after the "@"
        if (after.indexOf(".") == -1) {
            return false;
        }

        // prevChar starts as 0, so the first character cannot count as a repeated dot.
        char c,
                prevChar = 0;
        int i;
        //the domain must not contain successive .
        for (i = 0; i < after.length(); i++) {
            c = after.charAt(i);
            if (c == '.' && c == prevChar) {
                return false;
            }
            prevChar = c;
        }
        //can't contain another @
        if (after.indexOf("@") != -1) {
            return false;
        }
        {
            int lastPoint = 0;
            int nextPoint;
            //find the last "." to get the top domain
            while ((nextPoint = after.indexOf(".", lastPoint + 1)) != lastPoint && nextPoint != -1) {
                lastPoint = nextPoint;
            }

            String topDomain = after.substring(lastPoint + 1);
            if (topDomain.length() <= 1 || topDomain.length() >= 6) {
                return false;
            }

        }

        prevChar = 0;
        //user name must not contain invalid character
        for (i = 0; i < before.length(); i++) {
            c = before.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c == '.') || (c == '-') || c == '_') {
                if ((c == '.') && (c == prevChar)) {
                    return false;
                }
                prevChar = c;
                continue;
            }
            return false;
        }

        return true;
    }

    /**
     * The source is either raw image bytes for a new avatar or an Object[] with the MenuItem at
     * index 0. For commands 5, 20 and 42 the widget that fired sits at index 1.
     */
    public final void onEvent(Object source) {
        if (source instanceof byte[]) {
            byte[] imgData = (byte[]) source;
            // Stores the image bytes, then decodes and scales them for the avatar. A decoding
            // failure would throw from Image.createImage.
            Network.saveAvatar(imgData);
            avatarItem.setImage(Dialogs.scaleAvatar(Image.createImage(imgData, 0, imgData.length)));
            return;
        }
        MenuItem cmd = (MenuItem) ((Object[]) source)[0];
        switch (cmd.commandId) {
            case 1:
                // On the user's own profile, a non-empty invalid email is cleared and reported.
                // The message offers retype (51) and an "ignore" item that issues command 1 again.
                // Because the field is now empty, that second pass skips validation and goes on to
                // the change check.
                if (screenType == 0 && Dialogs.player.id == currentUser.id) {
                    String email = emailField.getText().trim();
                    if (!"".equals(email) && !isValidEmail(email)) {
                        emailField.requestFocus();
                        emailField.setText("");
                        PopupWidget.showMessage(TextResources.lookup("emailError?"), cmdReType, null, new MenuItem(1, TextResources.lookup("ignore"), this));
                        return;
                    }
                    // Any difference in name, phone, year or email is enough, so the chain stops
                    // at the first one. Gender and province changes count only through dirty,
                    // which case 5 sets.
                    if (!fullNameField.getText().trim().equals(currentUser.fullName)) {
                        dirty = true;
                    } else if (!phoneField.getText().trim().equals(currentUser.phone)) {
                        dirty = true;
                    } else if (!yearField.getText().trim().equals("" + currentUser.birthYear)) {
                        dirty = true;
                    } else if (!emailField.getText().trim().equals(currentUser.email)) {
                        dirty = true;
                    }
                    if (dirty) {
                        // Save (34) writes and sends the profile, and cancel (35) just calls
                        // show(null).
                        PopupWidget.showMessage(TextResources.lookup("confirmSave"), null, cmdSave, cmdCancel);
                        break;
                    }
                    show(null);
                    break;
                }
                // While flagNewPage is false, closing the waiting-request view reloads the current
                // friend page at offset friendPage * 10 instead of closing.
                if (screenType == 2 && friendMode == modeWaiting) {
                    if (!flagNewPage) {
                        Dialogs.showWaiting();
                        Network.requestFriends(GameController.currentHouseId, friendPage * friendPageSize);
                        return;
                    }
                    flagNewPage = false;
                    show(null);
                    return;
                }
                show(null);
                return;
            case 2:
                {
                    // The menu depends on the layout. The profile gets password and home-name
                    // entries unless read-only. The diary gets emotions if enabled, plus update.
                    // The friend list gets find, refresh (10000), add, and in friend mode delete,
                    // invitations and suggestions. Close is always last.
                    Vector v = new Vector();
                    if (screenType == 0) {
                        if (readOnly == 0) {
                            v.addElement(cmdChangePassword);
                            v.addElement(new MenuItem(3, TextResources.lookup("nameHome"), this));
                        }
                    } else if (screenType == 1) {
                        if (diaryInput.emotionsEnabled) {
                            v.addElement(cmdEmotion);
                        }
                        v.addElement(cmdUpdate);
                    } else if (screenType == 2 && readOnly == 0) {
                        if (!friends.isEmpty()) {
                            v.addElement(cmdFindFriend);
                            v.addElement(new MenuItem(10000, TextResources.lookup("update"), this));
                        }
                        v.addElement(cmdAddFriendList);
                        if (friendMode == 0) {
                            if (!friends.isEmpty()) {
                                v.addElement(cmdDelFriend);
                            }
                            v.addElement(new MenuItem(26, TextResources.lookup("invitation"), this));
                            v.addElement(new MenuItem(62, TextResources.lookup("suggestFriend"), this));
                        }
                    }
                    v.addElement(cmdClose);
                    showMenu(v, 0);
                    return;
                }
            case 3:
                {
                    dismiss();
                    // Command 300 sends the entered home name, which is capped at 25 characters
                    // below.
                    Dialogs.showInput(TextResources.lookup("homeName"), new MenuItem(300, TextResources.lookup("change"), this), Dialogs.cancelCommand, 0);
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    inputBox.textField.maxLength = 25;
                    return;
                }
            case 4:
                {
                    // Reads the three password fields in dialog order: old, new, retyped. Only a
                    // non-empty new password that matches the retyped one is sent. The old one is
                    // not checked here.
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    String oldPassword = inputBox.getValue(0);
                    String newPassword = inputBox.getValue(1);
                    String retyped = inputBox.getValue(2);
                    if (retyped.equals(newPassword) && !"".equals(newPassword)) {
                        dismiss();
                        Dialogs.showWaiting();
                        Network.changePassword(oldPassword, newPassword);
                        return;
                    }
                    Dialogs.showMessage(TextResources.lookup("typeWrongPass"));
                    return;
                }
            case 5:
                {
                    ScrollWidget widget = (ScrollWidget) ((Object[]) source)[1];
                    // dirty is set as soon as a picker opens, so command 1 will ask to save even
                    // if the same value is picked again.
                    dirty = true;
                    if (widget == genderButton) {
                        Vector v = new Vector();
                        v.addElement(cmdNam);
                        v.addElement(cmdNu);
                        v.addElement(cmdNoKnow);
                        showMenu(v, 2);
                        break;
                    }
                    if (widget == provinceButton) {
                        // The province list is fetched when the table is missing or holds fewer
                        // than 64 entries. Otherwise it is shown straight away.
                        if (IdNameTable.entries == null || IdNameTable.entries.size() < 64) {
                            Dialogs.showWaiting();
                            Network.requestProvinces();
                            break;
                        }
                        showProvinces();
                    }
                    return;
                }
            case 6:
                {
                    // Commands 6, 7 and 8 store gender 1, 2 and 0 and relabel the button with the
                    // same mapping setUser uses.
                    currentUser.gender = 1;
                    String name = currentUser.gender == 1 ? TextResources.lookup("nam") : currentUser.gender == 0 ? TextResources.lookup("noknow") : TextResources.lookup("nu");
                    genderButton.text = name;
                    return;
                }
            case 7:
                {
                    currentUser.gender = 2;
                    String name = currentUser.gender == 1 ? TextResources.lookup("nam") : currentUser.gender == 0 ? TextResources.lookup("noknow") : TextResources.lookup("nu");
                    genderButton.text = name;
                    return;
                }
            case 8:
                {
                    currentUser.gender = 0;
                    String name = currentUser.gender == 1 ? TextResources.lookup("nam") : currentUser.gender == 0 ? TextResources.lookup("noknow") : TextResources.lookup("nu");
                    genderButton.text = name;
                    return;
                }
            case 10:
                {
                    // Re-applies currentUser to the widgets and closes the input box.
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    inputBox.textField.getText().trim();
                    setUser(currentUser);
                    inputBox.hide();
                    return;
                }
            case 11:
                // Sends a like for the selected post of userId. The unlike cases 12 and 100 below
                // have no pendingRequest guard.
                if (pendingRequest == -1) {
                    Dialogs.showWaiting();
                    Network.likeDiary(userId, selectedPostId);
                    return;
                }
                Dialogs.showMessage(TextResources.lookup("pleaseWait") + " " + waitSeconds + " " + TextResources.lookup("waitsecond"));
                return;
            case 12:
            case 100:
                Dialogs.showWaiting();
                Network.unlikeDiary(userId, selectedPostId);
                return;
            case 13:
                Dialogs.showWaiting();
                Network.deleteDiary(selectedPostId);
                return;
            case 14:
                Dialogs.showWaiting();
                // Deleting a reply sends the diary owner, the post and selectedReplyId together.
                Network.deleteComment(userId, selectedPostId, selectedReplyId);
                return;
            case 15:
                Dialogs.showInput(TextResources.lookup("sharedInfo"), cmdShare, Dialogs.cancelCommand, 0);
                return;
            case 16:
                // Empty diary text does nothing. Non-empty text is sent trimmed, and the input is
                // cleared right after the request is issued.
                if (pendingRequest == -1) {
                    if (!"".equals(diaryInput.getText().trim())) {
                        Dialogs.showWaiting();
                        Network.postDiary(userId, diaryInput.getText().trim());
                        diaryInput.setText("");
                        return;
                    }
                    break;
                }
                Dialogs.showMessage(TextResources.lookup("pleaseWait") + " " + waitSeconds + " " + TextResources.lookup("waitsecond"));
                return;
            case 17:
                if (pendingRequest == -1) {
                    Dialogs.showInput(TextResources.lookup("sharedInfo"), cmdShareComment, Dialogs.cancelCommand, 0);
                    return;
                }
                Dialogs.showMessage(TextResources.lookup("pleaseWait") + " " + waitSeconds + " " + TextResources.lookup("waitsecond"));
                return;
            case 18:
                {
                    // Posts the trimmed comment on selectedPostId of userId without a waiting
                    // dialog. Empty input leaves the box open.
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    if (!"".equals(inputBox.textField.getText().trim())) {
                        Network.postComment(userId, selectedPostId, inputBox.textField.getText().trim());
                        inputBox.hide();
                        return;
                    }
                    break;
                }
            case 19:
                Dialogs.showWaiting();
                Network.requestLikes(selectedPostId);
                return;
            case 20:
                // In the diary, the user comes from the ChatMessageItem that fired, if any. In the
                // friend list, it comes from the focused row. Both routes open an input whose OK
                // is command 50, which sends a friend request with the typed text.
                if (screenType == 1) {
                    ScrollWidget widget;
                    if ((widget = (ScrollWidget) ((Object[]) source)[1]) instanceof ChatMessageItem) {
                        FriendRecord fr = (FriendRecord) ((ChatMessageItem) widget).item;
                        selectedUserId = fr.userId;
                        Dialogs.showInput(TextResources.lookup("enterMsgTo") + " " + fr.nickname, cmdSendMsg, Dialogs.cancelCommand, 0);
                        return;
                    }
                    Dialogs.showInput(TextResources.lookup("message"), cmdSendMsg, Dialogs.cancelCommand, 0);
                    return;
                }
                if (screenType == 2) {
                    ButtonGroup friend = (ButtonGroup) friendPanel.selectedItem(true);
                    FriendRecord fr = (FriendRecord) ((ChatMessageItem) friend).item;
                    selectedUserId = fr.userId;
                    if (fr.userId != -1) {
                        Dialogs.showInput(TextResources.lookup("enterMsgTo") + " " + fr.nickname, cmdSendMsg, Dialogs.cancelCommand, 0);
                    }
                    return;
                }
                break;
            case 21:
                // Falls back to the focused friend row when no user was chosen. It sends message
                // 59 with that user and the player's houseLevel, then clears the choice.
                if (selectedUserId == -1) {
                    ButtonGroup friend = (ButtonGroup) friendPanel.selectedItem(true);
                    selectedUserId = ((FriendRecord) ((ChatMessageItem) friend).item).userId;
                }
                Dialogs.showWaiting();
                Network.send(59, new int[]{selectedUserId, Dialogs.player.houseLevel});
                selectedUserId = -1;
                return;
            case 22:
                {
                    // Builds the diary context menu. With a post selected it offers comment, plus
                    // like or unlike according to likedByViewer. When not read-only it offers
                    // delete for the selected reply, or else for the post. It offers add-friend,
                    // or visit if the author is already a friend, but neither for the player or
                    // the current house. It offers the likes list when the post has likes.
                    Vector v = new Vector();
                    if (screenType == 1) {
                        if (selectedPostId != -1) {
                            FriendRecord comment = findPostById(selectedPostId);
                            v.addElement(cmdComment);
                            if (comment != null) {
                                if (comment.likedByViewer == 0) {
                                    v.addElement(cmdLike);
                                } else {
                                    v.addElement(cmdUnlike);
                                }
                            }
                        }
                        if (readOnly == 0) {
                            if (selectedReplyId != -1) {
                                v.addElement(cmdDeleteComment);
                            } else if (selectedPostId != -1) {
                                v.addElement(cmdDeleteDiary);
                            }
                        }
                        if (!authorIsFriend) {
                            if (selectedUserId != Dialogs.player.id && selectedUserId != GameController.currentHouseId) {
                                v.addElement(cmdAddFriend);
                            }
                        } else if (selectedUserId != Dialogs.player.id && selectedUserId != GameController.currentHouseId) {
                            v.addElement(cmdVisit);
                        }
                        FriendRecord liked;
                        if (selectedPostId != -1 && (liked = findPostById(selectedPostId)) != null && liked.likeCount > 0) {
                            v.addElement(cmdLikes);
                        }
                    }
                    showMenu(v, 2);
                    return;
                }
            case 23:
                {
                    ScrollWidget focused;
                    // Only a focused group row can be deleted. If the row is not a ChatMessageItem
                    // the cast throws and the command quietly ends. Confirming sends 231 and
                    // cancelling sends 232.
                    if ((focused = friendPanel.selectedItem(true)) instanceof ButtonGroup) {
                        ButtonGroup friend = (ButtonGroup) focused;
                        try {
                            FriendRecord fr = (FriendRecord) ((ChatMessageItem) friend).item;
                            selectedUserId = fr.userId;
                            if (selectedUserId != -1) {
                                Dialogs.showConfirm(TextResources.lookup("delete") + " " + fr.nickname + " ?",
                                        new MenuItem(231, TextResources.lookup("delete"), this),
                                        new MenuItem(232, TextResources.lookup("cancel"), this));
                            }
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    break;
                }
            case 24:
                {
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    // Needs a non-empty friend name in the first field. The second field is sent
                    // as the message.
                    String friendName = inputBox.getValue(0).trim();
                    if (!"".equals(friendName)) {
                        Dialogs.showWaiting();
                        inputBox.hide();
                        Network.addFriend(friendName, inputBox.getValue(1).trim());
                        return;
                    }
                    break;
                }
            case 25:
                friendPage = 0;
                Dialogs.showWaiting();
                // Restarts the friend list from page 0, offset 0.
                Network.requestFriends(GameController.currentHouseId, friendPage * friendPageSize);
                return;
            case 26:
                pageIndex = 0;
                Dialogs.showWaiting();
                flagNewPage = false;
                // Starts the waiting-request list at page 0 and clears flagNewPage, so closing
                // that view will reload the friend list.
                Network.requestWaitingFriends(pageIndex * friendPageSize);
                return;
            case 27:
                Dialogs.showWaiting();
                Network.requestSentRequests(friendPage);
                return;
            case 28:
                {
                    // Accept and deny act on the focused request row and remember its user in
                    // selectedUserId. Rows with user id -1 are ignored.
                    ButtonGroup friend = (ButtonGroup) friendPanel.selectedItem(true);
                    FriendRecord fr = (FriendRecord) ((ChatMessageItem) friend).item;
                    if (fr.userId != -1) {
                        Network.acceptFriend(fr.userId);
                        selectedUserId = fr.userId;
                        return;
                    }
                    break;
                }
            case 29:
                {
                    ButtonGroup friend = (ButtonGroup) friendPanel.selectedItem(true);
                    FriendRecord fr = (FriendRecord) ((ChatMessageItem) friend).item;
                    if (fr.userId != -1) {
                        Network.denyFriend(fr.userId);
                        selectedUserId = fr.userId;
                        return;
                    }
                    break;
                }
            case 30:
                Dialogs.showWaiting();
                // Moves to the next diary page before asking for it. setPosts offers this only
                // after a full page of 10.
                diaryAvatarId = currentUser.avatarId;
                diaryPage++;
                Network.requestDiary(userId, diaryPage);
                return;
            case 31:
                // Never goes below page 0, so previous on page 0 reloads page 0.
                diaryPage--;
                if (diaryPage < 0) {
                    diaryPage = 0;
                }
                Dialogs.showWaiting();
                Network.requestDiary(userId, diaryPage);
                return;
            case 32:
                Dialogs.showWaiting();
                // Requests the page stored in replyPage, which setReplies advanced after a full
                // page. The selected post must be in posts, because findPostById returns null
                // otherwise.
                Network.requestComments(selectedPostId, findPostById(selectedPostId).replyPage);
                return;
            case 33:
                Dialogs.showWaiting();
                // First undoes the advance made for a full page, then steps back one more when
                // possible. If page 1 showed 3 replies, replyPage goes 2 to 1 to 0. If page 1
                // showed 2, it goes 1 to 0.
                if (findPostById(selectedPostId).replyCount >= replyPageSize) {
                    findPostById(selectedPostId).replyPage--; // a full page was counted: the page shown is one back
                }
                if (findPostById(selectedPostId).replyPage > 0) {
                    findPostById(selectedPostId).replyPage = findPostById(selectedPostId).replyPage - 1;
                }
                Network.requestComments(selectedPostId, findPostById(selectedPostId).replyPage);
                return;
            case 34:
                {
                    currentUser.fullName = fullNameField.getText().trim();
                    // A year that fails to parse stays 0, so it falls outside the accepted range
                    // and the stored year is kept. Only 1931 to 2007 is written.
                    short year = 0;
                    try {
                        year = Short.parseShort(yearField.getText().trim());
                    } catch (Exception e) {
                    }
                    if (year > 1930 && year < 2008) {
                        currentUser.birthYear = year;
                    }
                    currentUser.phone = phoneField.getText().trim();
                    String email = emailField.getText().trim();
                    // An invalid email is stored as empty instead of being rejected.
                    if (isValidEmail(email)) {
                        currentUser.email = emailField.getText().trim();
                    } else {
                        currentUser.email = "";
                    }

                    // Refreshes the widgets from the edited profile, sends it, and then calls
                    // show(null).
                    setUser(currentUser);
                    Network.saveProfile(currentUser);
                    show(null);
                    return;
                }
            case 35:
                show(null);
                return;
            case 37:
                {
                    String[] labels = new String[]{TextResources.lookup("typeOldPass"), TextResources.lookup("typeNewPass"), TextResources.lookup("retypeNewPass")};
                    // Three fields of type 2. OK runs cmdOk, which is command 4 above.
                    int[] fieldTypes = new int[]{2, 2, 2};
                    Dialogs.showInput(TextResources.lookup("changePw"), labels, fieldTypes, cmdOk, Dialogs.cancelCommand);
                    return;
                }
            case 38:
                Dialogs.showWaiting();
                Network.requestDiary(userId, 0);
                return;
            case 39:
                Dialogs.showWaiting();
                // Moves to the next page for the current mode. Friends use friendPage * 10 as the
                // offset, for example page 1 starts at 10. Waiting requests use pageIndex * 10,
                // and sent requests use the incremented requestPage * 10. Suggestions are simply
                // requested again.
                if (friendMode == 0) {
                    friendPage++;
                    Network.requestFriends(GameController.currentHouseId, friendPage * friendPageSize);
                    return;
                }
                if (friendMode == modeWaiting) {
                    pageIndex++;
                    flagNewPage = false;
                    Network.requestWaitingFriends(pageIndex * friendPageSize);
                    return;
                }
                if (friendMode == modeSent) {
                    Network.requestSentRequests(++requestPage * friendPageSize);
                    return;
                }
                if (friendMode == modeSuggest) {
                    Network.requestSuggestions();
                    return;
                }
                break;
            case 40:
                Dialogs.showWaiting();
                // Same as 39 but moving back. Each counter stops at 0, and suggestions are
                // requested again.
                if (friendMode == 0) {
                    if (friendPage > 0) {
                        friendPage--;
                    }
                    Network.requestFriends(GameController.currentHouseId, friendPage * friendPageSize);
                    return;
                }
                if (friendMode == modeWaiting) {
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    flagNewPage = false;
                    Network.requestWaitingFriends(pageIndex * friendPageSize);
                    return;
                }
                if (friendMode == modeSent) {
                    if (requestPage > 0) {
                        requestPage--;
                    }
                    Network.requestSentRequests(requestPage * friendPageSize);
                    return;
                }
                if (friendMode == modeSuggest) {
                    Network.requestSuggestions();
                    return;
                }
                break;
            case 41:
                {
                    String[] labels = new String[]{
                            TextResources.lookup("titleAddFriend"), TextResources.lookup("message") + ":"
                    };
                    int[] fieldTypes = new int[]{0, 0};
                    // OK runs command 24, which reads the name and message fields in this order.
                    Dialogs.showInput(TextResources.lookup("addF"), labels, fieldTypes, new MenuItem(24, TextResources.lookup("OK"), this), Dialogs.cancelCommand);
                    return;
                }
            case 42:
                {
                    ScrollWidget widget;
                    // Only a ChatMessageItem row gives a target. A row with an empty nickname
                    // produces a hint instead of the input dialog.
                    if ((widget = (ScrollWidget) ((Object[]) source)[1]) instanceof ChatMessageItem) {
                        messageTarget = ((FriendRecord) ((ChatMessageItem) widget).item).nickname;
                        if (!"".equals(messageTarget)) {
                            Dialogs.showInput(TextResources.lookup("message"), cmdOkMessage, Dialogs.cancelCommand, 0);
                            break;
                        }
                        Dialogs.showMessage(TextResources.lookup("selectFTosend"));
                        return;
                    }
                    break;
                }
            case 43:
                {
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    // Empty text sends nothing. Either way the target is cleared, so a fresh
                    // command 42 is needed to pick it again.
                    if (!"".equals(inputBox.getValue(0).trim())) {
                        Dialogs.closeAll();
                        Network.sendMessage(messageTarget, inputBox.getValue(0).trim());
                        Dialogs.showMessage(TextResources.lookup("sentMessageFor") + " " + messageTarget, true);
                    }
                    messageTarget = "";
                    return;
                }
            case 44:
                Dialogs.showWaiting();
                // Update steps the diary page back by one, stopping at 0, and reloads it, so on
                // page 0 it simply reloads page 0.
                diaryPage--;
                if (diaryPage < 0) {
                    diaryPage = 0;
                }
                Network.requestDiary(userId, diaryPage);
                return;
            case 50:
                {
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    // Sends a friend request to selectedUserId with the typed text. Empty text
                    // leaves the box open and keeps the selection.
                    String text = inputBox.textField.getText().trim();
                    if (!"".equals(text)) {
                        Dialogs.showWaiting();
                        Network.sendFriendRequest(selectedUserId, text);
                        inputBox.hide();
                        selectedUserId = -1;
                        return;
                    }
                    break;
                }
            case 51:
                dismiss();
                return;
            case 55:
                Dialogs.showEmotions(diaryInput);
                return;
            case 60:
                Dialogs.showInput(TextResources.lookup("titleFindFriend"), new MenuItem(61, TextResources.lookup("OK"), this), Dialogs.cancelCommand, 0);
                return;
            case 61:
                {
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    // The name is not trimmed. Any non-empty text starts the search and marks the
                    // next list as a search result.
                    String name = inputBox.getValue(0);
                    if (!"".equals(name)) {
                        inputBox.hide();
                        Dialogs.showWaiting();
                        Network.findFriend(name);
                        friendPageLoaded = true;
                        return;
                    }
                    break;
                }
            case 62:
                // Switches to suggestion mode. setFriendList then keeps modeSuggest instead of
                // taking the type it is given.
                friendPage = 0;
                friendMode = modeSuggest;
                Dialogs.showWaiting();
                Network.requestSuggestions();
                return;
            case 70:
                // The game code sent with each achievement request (3, 1 or 5) is also kept in
                // gameType for showGameMenu.
                gameType = 3;
                Dialogs.showWaiting();
                Network.requestAchievements(profileUserId, 3);
                return;
            case 71:
                gameType = 1;
                Dialogs.showWaiting();
                Network.requestAchievements(profileUserId, 1);
                return;
            case 72:
                gameType = 5;
                Dialogs.showWaiting();
                Network.requestAchievements(profileUserId, 5);
                return;
            case 231:
                dismiss();
                Dialogs.showWaiting();
                // Confirmed deletion of the friend chosen by command 23.
                Network.deleteFriend(selectedUserId);
                return;
            case 232:
                selectedUserId = -1;
                ((BaseScreen) Display2.getCurrent()).dismiss();
                return;
            case 300:
                {
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    // The home name is sent as typed, without trimming.
                    String name = inputBox.textField.getText();
                    dismiss();
                    Network.sendHomeName(name);
                    Dialogs.showWaiting();
                    return;
                }
            case 1000: //back
                // After a normal page load, back also steps the counter for the current mode back
                // by one, stopping at 0. Mode 3 steps friendPage. After a search the counters stay
                // as they are.
                if (!friendPageLoaded) {
                    switch (friendMode) {
                        case 1:
                            if (pageIndex > 0) {
                                pageIndex--;
                            }
                            break;
                        case 2:
                            if (requestPage > 0) {
                                requestPage--;
                            }
                            break;
                        default:
                            if (friendPage > 0) {
                                friendPage--;
                            }
                            break;
                    }
                }
                friendPageLoaded = false;
                // setFriendList stores the list it replaces, so back twice switches between the
                // same two lists. Showing friends A, then search result B, then back shows A again
                // and stores B.
                setFriendList(previousFriends, friendMode);
                rightCommand = null;
                return;
            case 10000:
                Network.refreshFriends();
                Dialogs.showWaiting();
                return;
            default:
                // Province commands come from showProvinces as provinceId + 300000. The button
                // label gets the "lo" prefix here.
                if (cmd.commandId >= 300000) {
                    currentUser.provinceId = cmd.commandId - 300000;
                    provinceButton.text = TextResources.lookup("lo") + ": " + IdNameTable.nameOf(currentUser.provinceId);
                    return;
                }
                // contact tab opened
                if (cmd.commandId == -1 && tabPanel != null && tabPanel.getSelectedIndex() == 1) {
                    // tabPanel is null in the diary and friend layouts, which is why it is checked
                    // before the tab index is read.
                    Network.requestContactInfo(currentUser.nickname);
                }
                super.onEvent(source);
                break;
        }
    }

    /**
     * Linear search of the drawn posts by commentId. Returns null when no post matches or the list
     * is empty.
     */
    private FriendRecord findPostById(int postId) {
        FriendRecord fr;
        int i;

        if (!posts.isEmpty()) {
            for (i = 0; i < posts.size(); i++) {
                fr = (FriendRecord) posts.elementAt(i);
                if (fr.commentId == postId) {
                    return fr;
                }
            }
        }
        return null;
    }

    /**
     * Removes the selected post and redraws with setPosts(posts, -1, null), which keeps the target
     * user and subtitle. The selection is cleared even when no post matched.
     */
    public final void removeSelected() {
        FriendRecord fr;
        int i;

        if (!posts.isEmpty()) {
            for (i = 0; i < posts.size(); i++) {
                fr = (FriendRecord) posts.elementAt(i);
                if (fr.commentId == selectedPostId) {
                    posts.removeElementAt(i);
                    setPosts(posts, -1, null);
                    break;
                }
            }
        }
        selectedPostId = -1;
    }

    /**
     * One-argument form that shows a user menu with cmdAddFriend as its command.
     */
    public final void showMenu(Vector v) {
        Dialogs.showUserMenu(v, null, cmdAddFriend);
    }

    /**
     * Drops the first friend whose id equals selectedUserId, then redraws the list. friendsChanged
     * is set so a page that was full keeps its next link.
     */
    public final void removeFriend() {
        FriendRecord friendItem;
        int i;

        if (friends.isEmpty()) {
            return;
        }

        for (i = 0; i < friends.size(); i++) {
            friendItem = (FriendRecord) friends.elementAt(i);

            if (friendItem.userId == selectedUserId) {
                friends.removeElementAt(i);
                break;
            }
        }
        selectedUserId = -1;
        friendsChanged = true;
        setFriendList(friends, friendMode);
    }

    /**
     * Replaces the friend list shown on the screen. It saves the old list for back, updates the
     * mode and subtitle, and builds rows with actions that depend on the mode. It adds a page row
     * or a "noFriend" label, and sets the back command when needed.
     */
    public final void setFriendList(Vector newFriends, int friendType) {
        Label noFriend;
        int pageId;
        ToggleItem prevButton;
        ToggleItem nextButton;
        int pagingBtnWidth;
        boolean needNextLink = false;
        ButtonGroup scrollPanel;

        previousFriends = this.friends;
        this.friends = newFriends;
        // Once in suggestion mode the mode is kept, so only the modes 0, 1 and 2 are taken from
        // friendType.
        if (ProfileScreen.friendMode != modeSuggest) {
            ProfileScreen.friendMode = friendType;
        }
        if (ProfileScreen.friendMode == 1) {
            subtitle = TextResources.lookup("titleWaitFriend");
        } else if (ProfileScreen.friendMode == 2) {
            subtitle = TextResources.lookup("sentRequest");
        } else if (ProfileScreen.friendMode == 3) {
            subtitle = TextResources.lookup("suggestFriend");
        } else {
            subtitle = TextResources.lookup("friend") + " - " + friendCount;
            // The count is dropped from the subtitle when it would be wider than the screen in
            // bold.
            if (Fonts.boldFont.getTextWidth(subtitle) > Display2.width) {
                subtitle = TextResources.lookup("friend");
            }
        }

        if (friendPanel == null) {
            createFriendPanel();
        }

        // needNextLink is true when the last child of the old scroll panel is a group with a
        // button whose text ends in ">>>".
        ButtonGroup innerPanel;
        // check whether the previous page offered a ">>>" link
        if (friendPanel.size() > 0 && friendPanel.get(0) instanceof ButtonGroup
                && (innerPanel = (ButtonGroup) friendPanel.get(0)).get(innerPanel.size() - 1) instanceof ButtonGroup) {
            ButtonGroup pageButtonGroup = (ButtonGroup) innerPanel.get(innerPanel.size() - 1);
            int totalWidgets = pageButtonGroup.size();
            for (int i = 0; i < totalWidgets; i++) {
                ToggleItem currentItem;
                if (pageButtonGroup.get(i) instanceof ToggleItem && (currentItem = (ToggleItem) pageButtonGroup.get(i)).text.endsWith(">>>")) {
                    needNextLink = true;
                    break;
                }
            }
        }
        // The old rows are read above before this clear removes them.
        friendPanel.clear();

        switch (friendType) {
            case 1: //wait for accept
                // Waiting requests get accept and deny actions, and sent requests get none.
                // Friends get visit and message, or add-friend when read-only.
                scrollPanel = Dialogs.createUserList(this.friends, null, cmdAccept, cmdDeny, 0, 0,
                        friendPanel.width - (friendPanel.padding << 1), friendPanel.height - (friendPanel.padding << 1));
                pageId = pageIndex;
                break;
            case 2: //sent request
                scrollPanel = Dialogs.createUserList(this.friends, null, null, null, 0, 0,
                        friendPanel.width - (friendPanel.padding << 1), friendPanel.height - (friendPanel.padding << 1));
                pageId = requestPage;
                break;
            default: //friends
                if (readOnly == 0) {
                    scrollPanel = Dialogs.createUserList(this.friends, null, cmdVisit, cmdSendMessage, 0, 0,
                            friendPanel.width - (friendPanel.padding << 1), friendPanel.height - (friendPanel.padding << 1));
                } else {
                    scrollPanel = Dialogs.createUserList(this.friends, null, cmdAddFriend, null, 0, 0,
                            friendPanel.width - (friendPanel.padding << 1), friendPanel.height - (friendPanel.padding << 1));
                }
                pageId = friendPage;
                break;
        }

        // The page row is a PageLabel for pageId. Its "<<<" button appears after page 0, and its
        // buttons take a third of the width, for example 79 on a 240-wide panel.
        if (!newFriends.isEmpty() && newFriends != null) {
            ButtonGroup friendListPanel = new PageLabel(this, pageId);
            friendListPanel.setBounds(0, 0, scrollPanel.width, 20);

            pagingBtnWidth = (friendPanel.width / 3) - 1;
            if (pageId != 0) {
                prevButton = new ToggleItem("<<<");
                prevButton.setBounds(0, 0, pagingBtnWidth, 20);
                prevButton.anchor = Graphics.TOP | Graphics.LEFT;
                prevButton.okCommand = new MenuItem(40, TextResources.lookup("OK"), this);
                friendListPanel.add(prevButton);
            }

            // Next is offered for a page of exactly 10 entries, or after a deletion
            // (friendsChanged) if the old page had ">>>". A full page of 10 shows ">>>", and
            // deleting one leaves 9 with ">>>" still shown.
            if (this.friends.size() != friendPageSize && (!needNextLink || !friendsChanged)) {
                hasNextPage = false;
            } else {
                hasNextPage = true;
                nextButton = new ToggleItem(">>>");
                nextButton.setBounds(friendListPanel.width - pagingBtnWidth, 0, pagingBtnWidth, 20);
                nextButton.anchor = Graphics.TOP | Graphics.RIGHT;
                nextButton.okCommand = new MenuItem(39, TextResources.lookup("OK"), this);
                friendListPanel.add(nextButton);
            }
            // The row is added only when it holds at least one link.
            if (hasNextPage || pageId > 0) {
                scrollPanel.add(friendListPanel);
            }
            scrollPanel.setLayout(1);
            friendPanel.add(scrollPanel);
            friendPanel.requestFocus();
            friendsChanged = false;
            return;
        }

        noFriend = new Label(TextResources.lookup("noFriend"));
        noFriend.setBounds(0, 0, scrollPanel.width, 30);
        noFriend.font = Fonts.normalFont;
        noFriend.anchor = Graphics.TOP | Graphics.HCENTER;
        scrollPanel.add(noFriend);
        friendPanel.add(scrollPanel);
        // An empty first page that did not come from a search has no right command. Otherwise back
        // (1000) returns to the previous list.
        if (!friendPageLoaded && pageId <= 0) {
            rightCommand = null;
            return;
        }
        rightCommand = new MenuItem(1000, TextResources.lookup("back"), this);
    }

    private void createFriendPanel() {
        // The friend panel is placed below the top margin and above the bottom margin, like the
        // diary panel.
        friendPanel = new ClearScreenPanel(this);
        root.add(friendPanel, false);
        friendPanel.setBounds(0, Theme.marginMedium, root.width, root.height - (Theme.marginMedium << 1));
        friendPanel.setLayout(1);
    }

    /**
     * Sets the flag that decides whether closing the waiting-request view reloads the friend list
     * or calls show(null).
     */
    public static void setFlagNewPage(boolean newPage) {
        flagNewPage = newPage;
    }

    /**
     * Static access to a screen's diary avatar, which is null outside the diary layout.
     */
    static ToggleItem getDiaryAvatar(ProfileScreen screen) {
        return screen.diaryAvatar;
    }
}
