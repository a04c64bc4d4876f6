import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProfileScreen extends BaseScreen implements Callback {
    private int userId;
    private ButtonGroup diaryPanel;
    public static PlayerProfile currentUser = new PlayerProfile();
    private boolean dirty = false;
    private WrappedTextPanel2 diaryInput;
    private ToggleItem avatarItem;
    private ToggleItem diaryList;
    private ToggleItem shareButton;
    private Label fullNameLabel;
    private TextField2 fullNameField;
    private Label nameLabel, regionLabel, gloryLabel, oldLabel, kindScoreLabel, phoneLabel, provinceLabel, yearLabel, emailLabel, genderLabel;
    private ToggleItem genderButton;
    private TextField2 yearField, phoneField;
    private ToggleItem provinceButton;
    private TextField2 emailField;
    private Label homeLabel;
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
    private int gameType;
    private int rowHeight;
    private static byte minPageSize = 3;
    private static byte commentPageSize = 10;
    private static byte friendPageSize = 10;
    public static byte screenType;
    public static byte readOnly;

    private Vector comments = new Vector();
    private Vector friendRequests = new Vector();
    private Vector friends = new Vector();
    private Vector previousFriends = new Vector();
    public static int selectedIndex = -1;
    private static int pendingDeleteId = -1;
    public int selectedUserId = -1;
    public static int friendCount;
    public boolean canAddFriend = false;
    private String messageTarget = "";
    private int unreadCount = 0;

    public static int friendMode = 0;
    public static int modeWaiting = 1;
    public static int modeSent = 2;
    private static int modeSuggest = 3;
    private static int pointCount = 0;
    private static boolean flagNewPage = false;
    private static int pageIndex = 0;
    private static int requestPage = 0;
    private static boolean hasNextPage = true;

    private static byte itemWidth = 36;
    private static byte itemHeight = 45;
    private int pendingRequest = -1;
    private static int waitSeconds = 10;

    private ButtonGroup commentPanel;
    private ListPanel tabPanel;
    private ButtonGroup contactPanel;
    private ButtonGroup commonInfoPanel;
    private ButtonGroup friendPanel;

    private boolean friendPageLoaded = false;
    public static int lastTargetId = -1;
    private static int loggedUserId;
    private static boolean friendsChanged = false;

    public ProfileScreen() {
        super(true);

        screenName = "PROFILE";

        cmdClose = new MenuItem(1, Texts.lookup("close"), this);
        cmdMenu = new MenuItem(2, Texts.lookup("menu"), this);

        cmdOk = new MenuItem(4, Texts.lookup("OK"), this);
        cmdEdit = new MenuItem(5, Texts.lookup("edit"), this);
        cmdNam = new MenuItem(6, Texts.lookup("nam"), this);
        cmdNu = new MenuItem(7, Texts.lookup("nu"), this);
        cmdNoKnow = new MenuItem(8, Texts.lookup("noknow"), this);
        cmdAddFriend = new MenuItem(20, Texts.lookup("addF"), this);
        cmdSendMsg = new MenuItem(50, Texts.lookup("addF"), this);
        cmdVisit = new MenuItem(21, Texts.lookup("visit"), this);
        cmdDelFriend = new MenuItem(23, Texts.lookup("delFriend"), this);
        cmdAccept = new MenuItem(28, Texts.lookup("accept"), this);
        cmdDeny = new MenuItem(29, Texts.lookup("deny"), this);
        cmdSave = new MenuItem(34, Texts.lookup("save"), this);
        cmdCancel = new MenuItem(35, Texts.lookup("cancel"), this);
        cmdChangePassword = new MenuItem(37, Texts.lookup("changePw"), this);
        cmdAddFriendList = new MenuItem(41, Texts.lookup("addF"), this);
        cmdSendMessage = new MenuItem(42, Texts.lookup("sendMessage"), this);
        cmdOkMessage = new MenuItem(43, Texts.lookup("OK"), this);
        cmdReType = new MenuItem(51, Texts.lookup("reType"), this);
        cmdEmotion = new MenuItem(55, Texts.lookup("emotion"), this);
        if (screenType == 0 || screenType == 13) {
            tabPanel = new BlankPanel(this, 0, 0, MainCanvas.width, MainCanvas.height - Layout.marginMedium);
            cmdBack = cmdClose;
            avatarItem = new ToggleItem();
            avatarItem.padding = 0;
            avatarItem.setBounds(10, 8, itemWidth, itemHeight);
            avatarItem.setImage(Res.defaultAvatar);
            avatarItem.focusable = false;
            avatarItem.padding = 2;
            avatarItem.margin = 1;
            nameLabel = new Label(HomeState.ownerName, Res.normalFont);
            nameLabel.setBounds(10 + itemWidth + 5, 8, MainCanvas.width, 20);

            homeLabel = new Label(Texts.lookup("homeName") + ":", BitmapFont.smallFont);
            homeLabel.setBounds(10 + itemWidth + 5, 28, MainCanvas.width, 20);
            regionLabel = new Label(Texts.lookup("buildings"), BitmapFont.smallFont);
            regionLabel.setBounds(10, 53, MainCanvas.width, 20);
            gloryLabel = new Label(Texts.lookup("glory") + ":", BitmapFont.smallFont);
            gloryLabel.setBounds(10, 73, MainCanvas.width, 20);
            oldLabel = new Label(Texts.lookup("old") + ":", BitmapFont.smallFont);
            oldLabel.setBounds(10, 93, MainCanvas.width, 20);
            kindScoreLabel = new Label(Texts.lookup("kindScore") + ":", BitmapFont.smallFont);
            kindScoreLabel.setBounds(10, 113, MainCanvas.width, 20);
            commonInfoPanel = new ButtonGroup(0, 0, MainCanvas.width, MainCanvas.height - Layout.marginMedium - tabPanel.tabBar.height);
            commonInfoPanel.add(avatarItem);
            commonInfoPanel.add(nameLabel);
            commonInfoPanel.add(homeLabel);
            commonInfoPanel.add(regionLabel);
            commonInfoPanel.add(gloryLabel);
            commonInfoPanel.add(oldLabel);
            commonInfoPanel.add(kindScoreLabel);

            rowHeight = 20;
            fullNameLabel = new Label(Texts.lookup("fullName") + ":", Res.normalFont);
            fullNameLabel.focusable = true;
            fullNameField = new TextField2();
            fullNameField.height = rowHeight;
            fullNameField.margin = 0;
            fullNameField.setInputMode(0);
            fullNameField.hint = Texts.lookup("noenter");
            genderLabel = new Label(Texts.lookup("gender") + ":", Res.normalFont);
            genderButton = new ToggleItem();
            genderButton.height = rowHeight + 2;
            genderButton.text = Texts.lookup("noknow");
            genderButton.okCommand = cmdEdit;
            genderButton.margin = 1;
            genderButton.font = Res.normalFont;
            yearLabel = new Label(Texts.lookup("year") + ":", Res.normalFont);
            yearField = new TextField2();
            yearField.height = rowHeight;
            yearField.margin = 0;
            yearField.maxLength = 4;
            yearField.setInputMode(1);
            yearField.hint = Texts.lookup("noenter");
            phoneLabel = new Label(Texts.lookup("phoneNo") + ":", Res.normalFont);
            phoneField = new TextField2();
            phoneField.height = rowHeight;
            phoneField.margin = 0;
            phoneField.setInputMode(1);
            phoneField.maxLength = 12;
            phoneField.hint = Texts.lookup("noenter");
            emailLabel = new Label(Texts.lookup("email") + ":", Res.normalFont);
            emailField = new TextField2();
            emailField.height = rowHeight;
            emailField.margin = 0;
            emailField.hint = Texts.lookup("noenter");
            provinceLabel = new Label(Texts.lookup("province") + ":", Res.normalFont);
            provinceButton = new ToggleItem();
            provinceButton.height = rowHeight + 2;
            provinceButton.okCommand = cmdEdit;
            provinceButton.margin = 1;
            provinceButton.font = Res.normalFont;
            contactPanel = new ButtonGroup();
            contactPanel.viewport.contentHeight = provinceLabel.height * 6 + rowHeight * 6 + 4;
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
            contactPanel.padding = Layout.marginTiny;
            contactPanel.setBounds(0, 0, content.width, content.height - (Layout.marginMedium << 1));
            contactPanel.setLayout(1);

            tabPanel.tabBar.stretchTabs = true;

            tabPanel.addTab(Texts.lookup("commonInfo"), commonInfoPanel);
            tabPanel.addTab(Texts.lookup("contact"), contactPanel);
            tabPanel.listener = this;

            tabPanel.tabBar.width = MainCanvas.width;

            content.add(tabPanel);
        }
        switch (screenType) {
            case 1:
                title = Texts.lookup("diary");
                cmdLike = new MenuItem(11, Texts.lookup("like"), this);
                cmdUnlike = new MenuItem(12, Texts.lookup("unlike"), this);
                cmdDeleteDiary = new MenuItem(13, Texts.lookup("delete"), this);
                cmdDeleteComment = new MenuItem(14, Texts.lookup("delete"), this);
                cmdShare = new MenuItem(16, Texts.lookup("share"), this);
                cmdComment = new MenuItem(17, Texts.lookup("comment"), this);
                cmdShareComment = new MenuItem(18, Texts.lookup("share"), this);
                cmdLikes = new MenuItem(19, Texts.lookup("likes"), this);
                cmdHandle = new MenuItem(22, Texts.lookup("handle"), this);
                cmdUpdate = new MenuItem(44, Texts.lookup("update"), this);
                diaryInput = new WrappedTextPanel2(Layout.marginMedium);
                diaryInput.font = Res.plainFont;
                diaryInput.secondaryFont = Res.plainFont;
                diaryInput.hint = Texts.lookup("think?");
                diaryInput.okCommand = cmdShare;
                diaryList = new TargetSyncTask(this);
                diaryList.padding = 0;
                diaryList.setBounds(0, Layout.marginMedium + Layout.marginTiny, itemWidth, itemHeight);
                diaryList.setImage(Res.defaultAvatar);
                diaryList.focusable = false;
                diaryPanel = new ClearScreenPanel(this);
                diaryPanel.scrollY = 0;
                diaryPanel.scrollableY = false;
                diaryPanel.padding = Layout.marginTiny;
                diaryPanel.okCommand = cmdHandle;
                shareButton = new ToggleItem(Texts.lookup("share"));
                shareButton.okCommand = cmdShare;
                initCommentPanel();
                content.add(diaryPanel, false);
                diaryPanel.scrollY = 0;
                diaryPanel.setBounds(0, Layout.marginMedium, MainCanvas.width, MainCanvas.height - (Layout.marginMedium << 1));
                diaryPanel.setLayout(1);
                return;
            case 2:
                pointCount = 0;
                requestPage = 0;
                pageIndex = 0;
                cmdFindFriend = new MenuItem(60, Texts.lookup("findFriend"), this);
                createFriendPanel();
                return;
            case 13:
                {
                    String[] labels = new String[]{Texts.lookup("tienLen"), Texts.lookup("caro"), Texts.lookup("coTuong")};
                    ButtonGroup menuPanel;
                    cmdAchieveCaro = new MenuItem(71, Texts.lookup("achieve"), this);
                    cmdAchieveTienLen = new MenuItem(70, Texts.lookup("achieve"), this);
                    cmdAchieveCoTuong = new MenuItem(72, Texts.lookup("achieve"), this);
                    menuPanel = new ButtonGroup();
                    menuPanel.scrollableY = true;
                    menuPanel.padding = Layout.marginTiny;
                    menuPanel.setBounds(0, 0, content.width, content.height - (Layout.marginMedium << 1));
                    for (int i = 0; i < labels.length; i++) {
                        ToggleItem btn;
                        btn = new ToggleItem(labels[i], Res.normalFont);
                        btn.setFonts(Res.normalFont, BitmapFont.titleFont);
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
                    tabPanel.addTab(Texts.lookup("achieve"), menuPanel);
                }
                break;
            default:
                break;
        }
    }

    public final void setComments(Vector commentsList, int targetUserId, String characterName) {
        if (targetUserId != -1) {
            this.userId = targetUserId;
        }
        if (characterName != null && !characterName.equals("")) {
            title = Texts.lookup("diary") + " " + characterName;
        }
        if (commentPanel == null) {
            initCommentPanel();
        }
        if (commentPanel.size() == 0) {
            commentPanel.add(diaryInput);
            commentPanel.add(diaryList);
        }

        diaryPanel.removeAll();
        diaryPanel.add(commentPanel);
        diaryInput.focus();
        diaryInput.setBounds(itemWidth + 1, 0, diaryPanel.width - (diaryPanel.margin + diaryPanel.padding << 1) - 3 - itemWidth, 40);
        diaryList.setBounds(0, 0, itemWidth, itemHeight);
        diaryList.margin = 1;
        if (commentsList != null && !commentsList.isEmpty()) {
            this.comments = commentsList;
            ButtonGroup scrollPanel = new ButtonGroup(0, commentPanel.height, MainCanvas.width, diaryPanel.height - commentPanel.height - (diaryPanel.padding + diaryPanel.margin << 1));
            ToggleItem prevButton;
            ToggleItem nextButton;
            int i;
            FriendRecord fr;
            SelectionHandler2 diaryItem;
            ButtonGroup pageGroup;

            scrollPanel.scrollY = 0;
            scrollPanel.setLayout(1);
            scrollPanel.scrollableY = true;

            for (i = 0; i < this.comments.size(); i++) {
                fr = (FriendRecord) this.comments.elementAt(i);
                diaryItem = new SelectionHandler2(fr, 0, 0, diaryPanel.width - (diaryPanel.padding << 1), 0, (byte) 1);
                diaryItem.header.nameFont = Res.normalFont;
                diaryItem.header.secondaryFont = Res.plainFont;
                diaryItem.header.linkFont = Res.linkFont;
                diaryItem.header.font = Res.noteFont;
                diaryItem.header.listener = new StateCopier(this, fr);
                scrollPanel.add(diaryItem);
            }

            nextButton = new ToggleItem();
            prevButton = new ToggleItem();
            nextButton.align = Graphics.TOP | Graphics.RIGHT;
            pageGroup = new ButtonGroup();
            pageGroup.add(prevButton);
            pageGroup.add(nextButton);
            pageGroup.height = nextButton.height;
            pageGroup.width = scrollPanel.width;
            pageGroup.align = 0;
            pageGroup.setLayout(2);
            if (unreadCount > 0 || this.comments.size() >= commentPageSize) {
                scrollPanel.add(pageGroup);
            }
            if (this.comments.size() >= commentPageSize) {
                nextButton.okCommand = new MenuItem(30, Texts.lookup("OK"), this);
                nextButton.setText((unreadCount + 2) + " >>>");
            } else {
                nextButton.okCommand = new MenuItem(-1, Texts.lookup("OK"), this);
            }

            if (unreadCount > 0) {
                prevButton.okCommand = new MenuItem(31, Texts.lookup("OK"), this);
                prevButton.setText("<<< " + unreadCount);
            } else {
                prevButton.setText("");
                prevButton.okCommand = new MenuItem(-1, Texts.lookup("OK"), this);
                prevButton.focusable = false;
            }
            nextButton.width = prevButton.width = (scrollPanel.width >> 1) - 1;
            diaryPanel.add(scrollPanel);
            diaryPanel.setLayout(1);
            scrollPanel.scrollY = 0;
            if (unreadCount > 0 && commentsList.size() < commentPageSize) {
                unreadCount--;
            }
        }
    }

    private void initCommentPanel() {
        commentPanel = new ButtonGroup();
        commentPanel.setLayout(0);
        commentPanel.setBounds(0, 0, MainCanvas.width, (Layout.marginMedium << 1) + 5);
    }

    public final void showGameMenu(String[] gameTitles) {
        if (tabPanel.selectedTab() != 2 || gameTitles == null) {
            return;
        }
        ButtonGroup g = new ButtonGroup();
        g.scrollableY = true;
        g.padding = Layout.marginTiny;

        for (int i = 0; i < gameTitles.length; i++) {
            // caro has no third entry
            if (gameType != 1 || i != 2) {
                ToggleItem gb = new ToggleItem(gameTitles[i], Res.normalFont);
                gb.setFonts(Res.normalFont, BitmapFont.titleFont);
                g.add(gb, false);
            }
        }
        switch (gameType) {
            case 1:
                {
                    int index = tabPanel.indexOfLabel(Texts.lookup("caro"));
                    if (index != -1) {
                        tabPanel.activate(index);
                    } else {
                        tabPanel.addTab(Texts.lookup("caro"), g);
                        tabPanel.selectByText(Texts.lookup("caro"));
                    }
                }
                break;
            case 3:
                {
                    int index = tabPanel.indexOfLabel(Texts.lookup("tienLen"));
                    if (index != -1) {
                        tabPanel.activate(index);
                    } else {
                        tabPanel.addTab(Texts.lookup("tienLen"), g);
                        tabPanel.selectByText(Texts.lookup("tienLen"));
                    }
                }
                break;
            case 5:
                {
                    int index = tabPanel.indexOfLabel(Texts.lookup("coTuong"));
                    if (index != -1) {
                        tabPanel.activate(index);
                    } else {
                        tabPanel.addTab(Texts.lookup("coTuong"), g);
                        tabPanel.selectByText(Texts.lookup("coTuong"));
                    }
                }
                break;
            default:
                break;
        }
        g.setLayout(1);
    }

    public final void setFriendRequests(Vector requests, int commentId) {
        FriendRecord fr;
        FriendRecord reply;
        ToggleItem bg;
        SelectionHandler2 diaryItem;
        ButtonGroup scrollPanel;
        int i, j;
        ToggleItem prevButton;
        ToggleItem nextButton;
        ButtonGroup pageGroup;

        if (this.friendRequests != requests) {
            this.friendRequests = requests;
            scrollPanel = (ButtonGroup) diaryPanel.get(1);
            for (j = 0; j < comments.size(); j++) {
                fr = (FriendRecord) comments.elementAt(j);
                if (fr.commentId == commentId) {
                    if (requests.size() >= minPageSize) {
                        fr.replyPage++;
                    }
                    diaryItem = (SelectionHandler2) scrollPanel.get(j);
                    fr.replyCount = this.friendRequests.size();
                    diaryItem.replyPanel.removeAll();
                    for (i = 0; i < this.friendRequests.size(); i++) {
                        reply = (FriendRecord) this.friendRequests.elementAt(i);
                        bg = new ColoredBar(this, reply.name + ": " + reply.text + " - (" + reply.status + ")");
                        bg.font = Res.plainFont;
                        bg.focusFont = Res.linkFont;
                        bg.okCommand = cmdHandle;
                        bg.listener = this;
                        bg.setImage(Res.replyBackground);
                        bg.height = Layout.barHeight;
                        diaryItem.add(bg);
                    }

                    nextButton = new ToggleItem(">");
                    prevButton = new ToggleItem("<");
                    nextButton.width = prevButton.width = (diaryItem.width >> 1) - 1;
                    nextButton.align = Graphics.TOP | Graphics.RIGHT;
                    nextButton.okCommand = new MenuItem(32, Texts.lookup("OK"), this);
                    prevButton.okCommand = new MenuItem(33, Texts.lookup("OK"), this);

                    pageGroup = new ButtonGroup();
                    pageGroup.add(prevButton);
                    pageGroup.add(nextButton);
                    pageGroup.setLayout(2);
                    pageGroup.align = Graphics.VCENTER;

                    if (this.friendRequests.size() >= minPageSize || fr.replyPage > 0) {
                        diaryItem.add(pageGroup);
                    }

                    pageGroup.height = nextButton.height;
                    pageGroup.width = diaryItem.width;

                    diaryItem.relayout();
                    scrollPanel.relayout();
                    diaryPanel.relayout();
                    return;
                }
            }
        }
    }

    public final void clearSelection() {
        ButtonGroup scrollPanel;
        int i;

        scrollPanel = (ButtonGroup) diaryPanel.get(1);
        for (i = 0; i < comments.size(); i++) {
            FriendRecord fr = (FriendRecord) comments.elementAt(i);
            if (fr.commentId == selectedIndex) {
                fr.replyCount = 0;
                SelectionHandler2 diaryItem = (SelectionHandler2) scrollPanel.get(i);
                diaryItem.replyPanel.removeAll();
                diaryItem.relayout();
                diaryPanel.relayout();
                return;
            }
        }
    }

    public final void showProvinces() {
        String provinceName;
        int provinceId;
        int i;
        int size;
        Vector v;
        int selectedIdx = -1;
        closeMenu();
        if (Province.all == null) {
            return;
        }
        v = new Vector();
        size = Province.all.size();

        for (i = 0; i < size; i++) {
            provinceName = ((Province) Province.all.elementAt(i)).name;
            provinceId = ((Province) Province.all.elementAt(i)).id;
            // province commands are numbered from 300000 upwards
            v.addElement(new MenuItem(provinceId + 300000, provinceName, this));

            if (selectedIdx == -1 && currentUser.provinceId == provinceId) {
                selectedIdx = i;
            }
        }
        openMenu(v, 2);
        ((BaseScreen) MainCanvas.currentScreen).menu.get(selectedIdx).focus();
    }

    public final void paintBackground() {
        MainCanvas.graphics.setColor(0xffffff);
        MainCanvas.graphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
    }

    public final void setUser(PlayerProfile user) {

        currentUser = user;
        userId = user.id;
        System.out.println("current user id: " + userId);
        loggedUserId = user.id;

        if (user.id != App.instance.userId) {
            cmdMenu = null;
            cmdBack = cmdClose;
        }

        nameLabel.text = user.name;
        homeLabel.text = Texts.lookup("homeName") + ": " + (user.homeName.equals("") ? Texts.lookup("noenter") : user.homeName);
        HomeState.homeName = user.homeName;
        regionLabel.text = Texts.lookup("region") + ": " + user.region;
        String percent = "0 %";

        if (user.levelEndPoints - user.levelStartPoints > 0) {
            percent = "" + (user.gloryPoints - user.levelStartPoints) * 100 / (user.levelEndPoints - user.levelStartPoints) + "%";
        }

        gloryLabel.text = Texts.lookup("glory") + ": " + user.gloryLevel + " (" + percent + ")";
        oldLabel.text = Texts.lookup("old") + "mGO: " + user.oldScore;
        kindScoreLabel.text = Texts.lookup("kindScore") + ": " + user.kindScore;

        fullNameField.setText(user.fullName);
        String sex = currentUser.gender == 1 ? Texts.lookup("nam") : currentUser.gender == 0 ? Texts.lookup("noknow") : Texts.lookup("nu");

        genderButton.text = sex;
        yearField.setText("" + currentUser.birthYear);
        phoneField.setText("" + currentUser.phone);
        emailField.setText("" + currentUser.email);
        provinceButton.text = Province.nameOf(currentUser.provinceId);
        if (readOnly == 1) {
            fullNameField.setReadOnly(true);
            genderButton.okCommand = null;
            yearField.setReadOnly(true);
            phoneField.setReadOnly(true);
            emailField.setReadOnly(true);
            provinceButton.okCommand = null;
        }
    }

    public final void onShow() {
        super.onShow();

        if ((screenType == 0 || screenType == 13) && currentUser.avatarId != -1
                && avatarItem.icon.getImage() == Res.defaultAvatar && Res.avatar(currentUser.avatarId) != Res.missingImage()) {
            avatarItem.setImage(Res.avatar(currentUser.avatarId));
        }
    }

    private static boolean isValidEmail(String email) {
        if (email == null || email.length() == 0) {
            return false;
        }

        if (email.indexOf("@") == -1 || email.indexOf(" ") != -1) {
            return false;
        }

        int len = email.length();
        int atIndex = email.indexOf("@");
        String before = email.substring(0, atIndex);
        String after = email.substring(atIndex + 1, len);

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

    public final void handleEvent(Object source) {
        if (source instanceof byte[]) {
            byte[] imgData = (byte[]) source;
            Net.saveAvatar(imgData);
            avatarItem.setImage(App.scaleAvatar(Image.createImage(imgData, 0, imgData.length)));
            return;
        }
        MenuItem cmd = (MenuItem) ((Object[]) source)[0];
        switch (cmd.commandId) {
            case 1:
                if (screenType == 0 && App.instance.userId == currentUser.id) {
                    String name = emailField.getText().trim();
                    if (!"".equals(name) && !isValidEmail(name)) {
                        emailField.focus();
                        emailField.setText("");
                        MessageBox.show(Texts.lookup("emailError?"), cmdReType, null, new MenuItem(1, Texts.lookup("ignore"), this));
                        return;
                    }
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
                        MessageBox.show(Texts.lookup("confirmSave"), null, cmdSave, cmdCancel);
                        break;
                    }
                    switchTo(null);
                    break;
                }
                if (screenType == 2 && friendMode == modeWaiting) {
                    if (!flagNewPage) {
                        App.showWaiting();
                        Net.requestFriends(HomeState.ownerId, pointCount * friendPageSize);
                        return;
                    }
                    flagNewPage = false;
                    switchTo(null);
                    return;
                }
                switchTo(null);
                return;
            case 2:
                {
                    Vector v = new Vector();
                    if (screenType == 0) {
                        if (readOnly == 0) {
                            v.addElement(cmdChangePassword);
                            v.addElement(new MenuItem(3, Texts.lookup("nameHome"), this));
                        }
                    } else if (screenType == 1) {
                        if (diaryInput.emotionsEnabled) {
                            v.addElement(cmdEmotion);
                        }
                        v.addElement(cmdUpdate);
                    } else if (screenType == 2 && readOnly == 0) {
                        if (!friends.isEmpty()) {
                            v.addElement(cmdFindFriend);
                            v.addElement(new MenuItem(10000, Texts.lookup("update"), this));
                        }
                        v.addElement(cmdAddFriendList);
                        if (friendMode == 0) {
                            if (!friends.isEmpty()) {
                                v.addElement(cmdDelFriend);
                            }
                            v.addElement(new MenuItem(26, Texts.lookup("invitation"), this));
                            v.addElement(new MenuItem(62, Texts.lookup("suggestFriend"), this));
                        }
                    }
                    v.addElement(cmdClose);
                    openMenu(v, 0);
                    return;
                }
            case 3:
                {
                    closeDialog();
                    App.showInput(Texts.lookup("homeName"), new MenuItem(300, Texts.lookup("change"), this), App.cmdCancelInput, 0);
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    inputBox.field.maxLength = 25;
                    return;
                }
            case 4:
                {
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    String oldPassword = inputBox.getValue(0);
                    String newPassword = inputBox.getValue(1);
                    String retyped = inputBox.getValue(2);
                    if (retyped.equals(newPassword) && !"".equals(newPassword)) {
                        closeDialog();
                        App.showWaiting();
                        Net.changePassword(oldPassword, newPassword);
                        return;
                    }
                    App.showError(Texts.lookup("typeWrongPass"));
                    return;
                }
            case 5:
                {
                    ScrollWidget widget = (ScrollWidget) ((Object[]) source)[1];
                    dirty = true;
                    if (widget == genderButton) {
                        Vector v = new Vector();
                        v.addElement(cmdNam);
                        v.addElement(cmdNu);
                        v.addElement(cmdNoKnow);
                        openMenu(v, 2);
                        break;
                    }
                    if (widget == provinceButton) {
                        if (Province.all == null || Province.all.size() < 64) {
                            App.showWaiting();
                            Net.requestProvinces();
                            break;
                        }
                        showProvinces();
                    }
                    return;
                }
            case 6:
                {
                    currentUser.gender = 1;
                    String name = currentUser.gender == 1 ? Texts.lookup("nam") : currentUser.gender == 0 ? Texts.lookup("noknow") : Texts.lookup("nu");
                    genderButton.text = name;
                    return;
                }
            case 7:
                {
                    currentUser.gender = 2;
                    String name = currentUser.gender == 1 ? Texts.lookup("nam") : currentUser.gender == 0 ? Texts.lookup("noknow") : Texts.lookup("nu");
                    genderButton.text = name;
                    return;
                }
            case 8:
                {
                    currentUser.gender = 0;
                    String name = currentUser.gender == 1 ? Texts.lookup("nam") : currentUser.gender == 0 ? Texts.lookup("noknow") : Texts.lookup("nu");
                    genderButton.text = name;
                    return;
                }
            case 10:
                {
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    inputBox.field.getText().trim();
                    setUser(currentUser);
                    inputBox.close();
                    return;
                }
            case 11:
                if (pendingRequest == -1) {
                    App.showWaiting();
                    Net.likeDiary(userId, selectedIndex);
                    return;
                }
                App.showNotice(Texts.lookup("pleaseWait") + " " + waitSeconds + " " + Texts.lookup("waitsecond"));
                return;
            case 12:
            case 100:
                App.showWaiting();
                Net.unlikeDiary(userId, selectedIndex);
                return;
            case 13:
                App.showWaiting();
                Net.deleteDiary(selectedIndex);
                return;
            case 14:
                App.showWaiting();
                Net.deleteComment(userId, selectedIndex, pendingDeleteId);
                return;
            case 15:
                App.showInput(Texts.lookup("sharedInfo"), cmdShare, App.cmdCancelInput, 0);
                return;
            case 16:
                if (pendingRequest == -1) {
                    if (!"".equals(diaryInput.getText().trim())) {
                        App.showWaiting();
                        Net.postDiary(userId, diaryInput.getText().trim());
                        diaryInput.setText("");
                        return;
                    }
                    break;
                }
                App.showNotice(Texts.lookup("pleaseWait") + " " + waitSeconds + " " + Texts.lookup("waitsecond"));
                return;
            case 17:
                if (pendingRequest == -1) {
                    App.showInput(Texts.lookup("sharedInfo"), cmdShareComment, App.cmdCancelInput, 0);
                    return;
                }
                App.showNotice(Texts.lookup("pleaseWait") + " " + waitSeconds + " " + Texts.lookup("waitsecond"));
                return;
            case 18:
                {
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    if (!"".equals(inputBox.field.getText().trim())) {
                        Net.postComment(userId, selectedIndex, inputBox.field.getText().trim());
                        inputBox.close();
                        return;
                    }
                    break;
                }
            case 19:
                App.showWaiting();
                Net.requestLikes(selectedIndex);
                return;
            case 20:
                if (screenType == 1) {
                    ScrollWidget widget;
                    if (selectedUserId == -1 && (widget = (ScrollWidget) ((Object[]) source)[1]) instanceof ChatMessageItem) {
                        FriendRecord fr = (FriendRecord) ((ChatMessageItem) widget).item;
                        selectedUserId = fr.userId;
                        App.showInput(Texts.lookup("enterMsgTo") + " " + fr.name, cmdSendMsg, App.cmdCancelInput, 0);
                    }
                    App.showInput(Texts.lookup("message"), cmdSendMsg, App.cmdCancelInput, 0);
                    return;
                }
                if (screenType == 2) {
                    ButtonGroup friend = (ButtonGroup) friendPanel.getFocused(true);
                    FriendRecord fr = (FriendRecord) ((ChatMessageItem) friend).item;
                    selectedUserId = fr.userId;
                    if (fr.userId != -1) {
                        App.showInput(Texts.lookup("enterMsgTo") + " " + fr.name, cmdSendMsg, App.cmdCancelInput, 0);
                    }
                    return;
                }
                break;
            case 21:
                if (selectedUserId == -1) {
                    ButtonGroup friend = (ButtonGroup) friendPanel.getFocused(true);
                    selectedUserId = ((FriendRecord) ((ChatMessageItem) friend).item).userId;
                }
                App.showWaiting();
                Net.sendAction(59, selectedUserId, HomeState.current.house.info.id - 1);
                selectedUserId = -1;
                return;
            case 22:
                {
                    Vector v = new Vector();
                    if (screenType == 1) {
                        if (selectedIndex != -1) {
                            FriendRecord comment = findCommentById(selectedIndex);
                            v.addElement(cmdComment);
                            if (comment != null) {
                                if (comment.liked == 0) {
                                    v.addElement(cmdLike);
                                } else {
                                    v.addElement(cmdUnlike);
                                }
                            }
                        }
                        if (readOnly == 0) {
                            if (pendingDeleteId != -1) {
                                v.addElement(cmdDeleteComment);
                            } else if (selectedIndex != -1) {
                                v.addElement(cmdDeleteDiary);
                            }
                        }
                        if (!canAddFriend) {
                            if (selectedUserId != App.instance.userId && selectedUserId != HomeState.ownerId) {
                                v.addElement(cmdAddFriend);
                            }
                        } else if (selectedUserId != App.instance.userId && selectedUserId != HomeState.ownerId) {
                            v.addElement(cmdVisit);
                        }
                        FriendRecord liked;
                        if (selectedIndex != -1 && (liked = findCommentById(selectedIndex)) != null && liked.likeCount > 0) {
                            v.addElement(cmdLikes);
                        }
                    }
                    openMenu(v, 2);
                    return;
                }
            case 23:
                {
                    ScrollWidget focused;
                    if ((focused = friendPanel.getFocused(true)) instanceof ButtonGroup) {
                        ButtonGroup friend = (ButtonGroup) focused;
                        try {
                            FriendRecord fr = (FriendRecord) ((ChatMessageItem) friend).item;
                            selectedUserId = fr.userId;
                            if (selectedUserId != -1) {
                                App.confirm(Texts.lookup("delete") + " " + fr.name + " ?",
                                        new MenuItem(231, Texts.lookup("delete"), this),
                                        new MenuItem(232, Texts.lookup("cancel"), this));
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
                    String friendName = inputBox.getValue(0).trim();
                    if (!"".equals(friendName)) {
                        App.showWaiting();
                        inputBox.close();
                        Net.addFriend(friendName, inputBox.getValue(1).trim());
                        return;
                    }
                    break;
                }
            case 25:
                pointCount = 0;
                App.showWaiting();
                Net.requestFriends(HomeState.ownerId, pointCount * friendPageSize);
                return;
            case 26:
                pageIndex = 0;
                App.showWaiting();
                flagNewPage = false;
                Net.requestWaitingFriends(pageIndex * friendPageSize);
                return;
            case 27:
                App.showWaiting();
                Net.requestSentRequests(pointCount);
                return;
            case 28:
                {
                    ButtonGroup friend = (ButtonGroup) friendPanel.getFocused(true);
                    FriendRecord fr = (FriendRecord) ((ChatMessageItem) friend).item;
                    if (fr.userId != -1) {
                        Net.acceptFriend(fr.userId);
                        selectedUserId = fr.userId;
                        return;
                    }
                    break;
                }
            case 29:
                {
                    ButtonGroup friend = (ButtonGroup) friendPanel.getFocused(true);
                    FriendRecord fr = (FriendRecord) ((ChatMessageItem) friend).item;
                    if (fr.userId != -1) {
                        Net.denyFriend(fr.userId);
                        selectedUserId = fr.userId;
                        return;
                    }
                    break;
                }
            case 30:
                App.showWaiting();
                lastTargetId = currentUser.avatarId;
                unreadCount++;
                Net.requestDiary(userId, unreadCount);
                return;
            case 31:
                unreadCount--;
                if (unreadCount < 0) {
                    unreadCount = 0;
                }
                App.showWaiting();
                Net.requestDiary(userId, unreadCount);
                return;
            case 32:
                App.showWaiting();
                Net.requestComments(selectedIndex, findCommentById(selectedIndex).replyPage);
                return;
            case 33:
                App.showWaiting();
                if (findCommentById(selectedIndex).replyPage > 0) {
                    findCommentById(selectedIndex).replyPage = findCommentById(selectedIndex).replyPage - 1;
                }
                Net.requestComments(selectedIndex, findCommentById(selectedIndex).replyPage);
                return;
            case 34:
                {
                    currentUser.fullName = fullNameField.getText().trim();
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
                    if (isValidEmail(email)) {
                        currentUser.email = emailField.getText().trim();
                    } else {
                        currentUser.email = "";
                    }

                    setUser(currentUser);
                    Net.saveProfile(currentUser);
                    switchTo(null);
                    return;
                }
            case 35:
                switchTo(null);
                return;
            case 37:
                {
                    String[] labels = new String[]{Texts.lookup("typeOldPass"), Texts.lookup("typeNewPass"), Texts.lookup("retypeNewPass")};
                    int[] fieldTypes = new int[]{2, 2, 2};
                    App.showForm(Texts.lookup("changePw"), labels, fieldTypes, cmdOk, App.cmdCancelInput);
                    return;
                }
            case 38:
                App.showWaiting();
                Net.requestDiary(userId, 0);
                return;
            case 39:
                App.showWaiting();
                if (friendMode == 0) {
                    pointCount++;
                    Net.requestFriends(HomeState.ownerId, pointCount * friendPageSize);
                    return;
                }
                if (friendMode == modeWaiting) {
                    pageIndex++;
                    flagNewPage = false;
                    Net.requestWaitingFriends(pageIndex * friendPageSize);
                    return;
                }
                if (friendMode == modeSent) {
                    Net.requestSentRequests(++requestPage * friendPageSize);
                    return;
                }
                if (friendMode == modeSuggest) {
                    Net.requestSuggestions();
                    return;
                }
                break;
            case 40:
                App.showWaiting();
                if (friendMode == 0) {
                    if (pointCount > 0) {
                        pointCount--;
                    }
                    Net.requestFriends(HomeState.ownerId, pointCount * friendPageSize);
                    return;
                }
                if (friendMode == modeWaiting) {
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    flagNewPage = false;
                    Net.requestWaitingFriends(pageIndex * friendPageSize);
                    return;
                }
                if (friendMode == modeSent) {
                    if (requestPage > 0) {
                        requestPage--;
                    }
                    Net.requestSentRequests(requestPage * friendPageSize);
                    return;
                }
                if (friendMode == modeSuggest) {
                    Net.requestSuggestions();
                    return;
                }
                break;
            case 41:
                {
                    String[] labels = new String[]{
                            Texts.lookup("titleAddFriend"), Texts.lookup("message") + ":"
                    };
                    int[] fieldTypes = new int[]{0, 0};
                    App.showForm(Texts.lookup("addF"), labels, fieldTypes, new MenuItem(24, Texts.lookup("OK"), this), App.cmdCancelInput);
                    return;
                }
            case 42:
                {
                    ScrollWidget widget;
                    if ((widget = (ScrollWidget) ((Object[]) source)[1]) instanceof ChatMessageItem) {
                        messageTarget = ((FriendRecord) ((ChatMessageItem) widget).item).name;
                        if (!"".equals(messageTarget)) {
                            App.showInput(Texts.lookup("message"), cmdOkMessage, App.cmdCancelInput, 0);
                            break;
                        }
                        App.showError(Texts.lookup("selectFTosend"));
                        return;
                    }
                    break;
                }
            case 43:
                {
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    if (!"".equals(inputBox.getValue(0).trim())) {
                        App.closePopups(true);
                        Net.sendMessage(messageTarget, inputBox.getValue(0).trim());
                        App.showToast(Texts.lookup("sentMessageFor") + " " + messageTarget, true);
                    }
                    messageTarget = "";
                    return;
                }
            case 44:
                App.showWaiting();
                unreadCount--;
                if (unreadCount < 0) {
                    unreadCount = 0;
                }
                Net.requestDiary(userId, unreadCount);
                return;
            case 50:
                {
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    String text = inputBox.field.getText().trim();
                    if (!"".equals(text)) {
                        App.showWaiting();
                        Net.sendPrivateMessage(selectedUserId, text);
                        inputBox.close();
                        selectedUserId = -1;
                        return;
                    }
                    break;
                }
            case 51:
                closeMenu();
                return;
            case 55:
                App.showEmotions(diaryInput);
                return;
            case 60:
                App.showInput(Texts.lookup("titleFindFriend"), new MenuItem(61, Texts.lookup("OK"), this), App.cmdCancelInput, 0);
                return;
            case 61:
                {
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    String name = inputBox.getValue(0);
                    if (!"".equals(name)) {
                        inputBox.close();
                        App.showWaiting();
                        Net.findFriend(name);
                        friendPageLoaded = true;
                        return;
                    }
                    break;
                }
            case 62:
                pointCount = 0;
                friendMode = modeSuggest;
                App.showWaiting();
                Net.requestSuggestions();
                return;
            case 70:
                gameType = 3;
                App.showWaiting();
                Net.requestAchievements(loggedUserId, 3);
                return;
            case 71:
                gameType = 1;
                App.showWaiting();
                Net.requestAchievements(loggedUserId, 1);
                return;
            case 72:
                gameType = 5;
                App.showWaiting();
                Net.requestAchievements(loggedUserId, 5);
                return;
            case 231:
                closeDialog();
                App.showWaiting();
                Net.deleteFriend(selectedUserId);
                return;
            case 232:
                selectedUserId = -1;
                ((BaseScreen) MainCanvas.topScreen()).closeMenu();
                return;
            case 300:
                {
                    InputField inputBox = (InputField) BaseScreen.activeDialog;
                    String name = inputBox.field.getText();
                    closeDialog();
                    Net.changeHomeName(name);
                    App.showWaiting();
                    return;
                }
            case 1000: //back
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
                            if (pointCount > 0) {
                                pointCount--;
                            }
                            break;
                    }
                    friendPageLoaded = false;
                }
                setFriendList(previousFriends, friendMode);
                cmdBack = null;
                return;
            case 10000:
                Net.refreshFriends();
                App.showWaiting();
                return;
            default:
                if (cmd.commandId >= 300000) {
                    currentUser.provinceId = cmd.commandId - 300000;
                    provinceButton.text = Texts.lookup("lo") + ": " + Province.nameOf(currentUser.provinceId);
                    return;
                }
                // contact tab opened
                if (cmd.commandId == -1 && tabPanel.tabsFocused && tabPanel.selectedTab() == 1) {
                    Net.requestContactInfo(currentUser.name);
                }
                break;
        }
    }

    private FriendRecord findCommentById(int commentId) {
        FriendRecord fr;
        int i;

        if (!comments.isEmpty()) {
            for (i = 0; i < comments.size(); i++) {
                fr = (FriendRecord) comments.elementAt(i);
                if (fr.commentId == commentId) {
                    return fr;
                }
            }
        }
        return null;
    }

    public final void removeSelected() {
        FriendRecord fr;
        int i;

        if (!comments.isEmpty()) {
            for (i = 0; i < comments.size(); i++) {
                fr = (FriendRecord) comments.elementAt(i);
                if (fr.commentId == selectedIndex) {
                    comments.removeElementAt(i);
                    setComments(comments, -1, null);
                    break;
                }
            }
        }
        selectedIndex = -1;
    }

    public final void showMenu(Vector v) {
        App.showUserMenu(v, null, cmdAddFriend);
    }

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
        if (ProfileScreen.friendMode != modeSuggest) {
            ProfileScreen.friendMode = friendType;
        }
        if (ProfileScreen.friendMode == 1) {
            title = Texts.lookup("titleWaitFriend");
        } else if (ProfileScreen.friendMode == 2) {
            title = Texts.lookup("sentRequest");
        } else if (ProfileScreen.friendMode == 3) {
            title = Texts.lookup("suggestFriend");
        } else {
            title = Texts.lookup("friend") + " - " + friendCount;
            if (BitmapFont.titleFont.stringWidth(title) > MainCanvas.width) {
                title = Texts.lookup("friend");
            }
        }

        if (friendPanel == null) {
            createFriendPanel();
        }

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
        friendPanel.removeAll();

        switch (friendType) {
            case 1: //wait for accept
                scrollPanel = App.createUserList(this.friends, null, cmdAccept, cmdDeny, 0, 0,
                        friendPanel.width - (friendPanel.padding << 1), friendPanel.height - (friendPanel.padding << 1));
                pageId = pageIndex;
                break;
            case 2: //sent request
                scrollPanel = App.createUserList(this.friends, null, null, null, 0, 0,
                        friendPanel.width - (friendPanel.padding << 1), friendPanel.height - (friendPanel.padding << 1));
                pageId = requestPage;
                break;
            default: //friends
                if (readOnly == 0) {
                    scrollPanel = App.createUserList(this.friends, null, cmdVisit, cmdSendMessage, 0, 0,
                            friendPanel.width - (friendPanel.padding << 1), friendPanel.height - (friendPanel.padding << 1));
                } else {
                    scrollPanel = App.createUserList(this.friends, null, cmdAddFriend, null, 0, 0,
                            friendPanel.width - (friendPanel.padding << 1), friendPanel.height - (friendPanel.padding << 1));
                }
                pageId = pointCount;
                break;
        }

        if (!newFriends.isEmpty() && newFriends != null) {
            ButtonGroup friendListPanel = new PageLabel(this, pageId);
            friendListPanel.setBounds(0, 0, scrollPanel.width, 20);

            pagingBtnWidth = (friendPanel.width / 3) - 1;
            if (pageId != 0) {
                prevButton = new ToggleItem("<<<");
                prevButton.setBounds(0, 0, pagingBtnWidth, 20);
                prevButton.align = Graphics.TOP | Graphics.LEFT;
                prevButton.okCommand = new MenuItem(40, Texts.lookup("OK"), this);
                friendListPanel.add(prevButton);
            }

            if (this.friends.size() != friendPageSize && (!needNextLink || !friendsChanged)) {
                hasNextPage = false;
            } else {
                hasNextPage = true;
                nextButton = new ToggleItem(">>>");
                nextButton.setBounds(friendListPanel.width - pagingBtnWidth, 0, pagingBtnWidth, 20);
                nextButton.align = Graphics.TOP | Graphics.RIGHT;
                nextButton.okCommand = new MenuItem(39, Texts.lookup("OK"), this);
                friendListPanel.add(nextButton);
            }
            if (hasNextPage || pageId > 0) {
                scrollPanel.add(friendListPanel);
            }
            scrollPanel.setLayout(1);
            friendPanel.add(scrollPanel);
            friendPanel.focus();
            friendsChanged = false;
            return;
        }

        noFriend = new Label(Texts.lookup("noFriend"));
        noFriend.setBounds(0, 0, scrollPanel.width, 30);
        noFriend.font = Res.plainFont;
        noFriend.align = Graphics.TOP | Graphics.HCENTER;
        scrollPanel.add(noFriend);
        friendPanel.add(scrollPanel);
        if (!friendPageLoaded && pageId <= 0) {
            cmdBack = null;
            return;
        }
        cmdBack = new MenuItem(1000, Texts.lookup("back"), this);
    }

    private void createFriendPanel() {
        friendPanel = new ClearScreen(this);
        content.add(friendPanel, false);
        friendPanel.setBounds(0, Layout.marginMedium, content.width, content.height - (Layout.marginMedium << 1));
        friendPanel.setLayout(1);
    }

    public static void setFlagNewPage(boolean newPage) {
        flagNewPage = newPage;
    }

    static ToggleItem getDiaryList(ProfileScreen screen) {
        return screen.diaryList;
    }
}
