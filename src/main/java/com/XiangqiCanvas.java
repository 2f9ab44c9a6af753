package com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class XiangqiCanvas extends Canvas implements Runnable {

    private boolean running = true;
    public static boolean storyMode;
    public static boolean boardLoaded;
    private Image backBuffer;
    private int offsetX;
    private int offsetY;
    private byte gameState = 0;
    private Tmpmidlet midlet;
    private int transitionStep = -5;
    private TextPager textPanel;
    private GameCanvas match;
    private GameData store;
    public static boolean heroDuelMode;
    private TextPager dialogPanel = new TextPager();
    private int[] pendingOptions = new int[8];
    public boolean effectsOn = true;
    private int flashFrames;
    private boolean showSaveMessage;
    private int loadingPercent;
    public static boolean paused;
    private int pressTick;
    private boolean fromMainMenu = false;
    private byte pausedState = 0;
    private byte homeState = 0;
    public String[] puzzleNames = {"\u9e3f\u95e8\u5bb4", "\u5f6d\u57ce\u4e4b\u6218", "\u6697\u6e21\u9648\u4ed3",
            "\u6708\u4e0b\u8ffd\u97e9\u4fe1", "\u4e2d\u5206\u5929\u4e0b", "\u5793\u4e0b\u51b3\u6218",
            "\u9738\u738b\u522b\u59ec", "\u4e1c\u57ce\u4e4b\u6218", "\u70e7\u725b\u51ff\u57ce",
            "\u7fa4\u9f20\u4e89\u7a74", "\u63a8\u5f3a\u6276\u5f31", "\u56db\u9762\u695a\u6b4c",
            "\u56fd\u5eb6\u5175\u5f3a", "\u5175\u8d35\u62d9\u901f", "\u58eb\u9a6c\u5982\u4e91",
            "\u8ba1\u5b9a\u5343\u91cc", "\u9f99\u7ffb\u6f6d\u5e95", "\u51b3\u7b56\u4e5d\u91cd",
            "\u9547\u538b\u8fdc\u5ead", "\u7cbe\u5fe0\u62a5\u56fd", "\u5367\u85aa\u5c1d\u80c6",
            "\u72ec\u6b65\u51fa\u8425", "\u80cc\u6c34\u6218\u80dc", "\u7fa4\u864e\u4e89\u9910",
            "\u5012\u8f6c\u5e72\u6208", "\u89c1\u5371\u81f3\u547d", "\u4e03\u96c4\u4e89\u9738"};
    private int saveSlot;
    public boolean loadedFromSave;
    private Random random = new Random();
    private static int leftSide = 3;
    private static int rightSide = 4;
    // Opponent pair for each chapter: two entries per chapter
    private static int[] stagePairs = {3, 4, 1, 3, 0, 4, 2, 5, 5, 1, 1, 0, 3, 0, 1, 2, 5, 2, 1, 0, 0, 1, 1, 5, 5, 1};
    private int xiaoheX;
    private int liubangX;
    private int yujiX;
    private int redOffset;
    private int blackOffset;
    private int shakeOffset;
    private int coverTick;
    private boolean showXiaohe;
    private boolean showYuji;
    private boolean showLiubang;
    private boolean showRedBlack = true;
    private int coverPhase;
    private static int canjuIndex;
    private static int canjuDrawIndex;
    private static int puzzleRows = 5;
    private int[] canjuUnlocked;
    private boolean showLockedMessage;
    public byte roleIndex;
    private int portraitSlide;
    private int roleCount;
    private int bioTextY;
    private byte slideSpeed;
    private boolean roleChanging;
    private byte shownRole;
    private byte introStep;
    private int introSlide;
    private byte introTimer;
    private boolean introArrived;
    public int mapIndex;
    private int[][] mapPositions;
    private int mapX;
    private int mapY;
    private int mapTargetX;
    private int mapTargetY;
    private int cursorX;
    private int cursorY;
    private byte cursorFrame;
    private byte inkFrame;
    private int nameRevealTop;
    private int nameRevealBottom;
    public boolean mapDirty;
    private boolean mapMovingLeft;
    private boolean mapMovingUp;
    public boolean cursorDirty;
    public boolean arrived;
    public boolean arrivedX;
    public boolean arrivedY;
    private boolean cursorMovingLeft;
    private boolean cursorMovingUp;
    public int menuOffset;
    public static int selectedItem = 0;
    private int modeIndex;
    private int optionIndex;
    private int[] optionValues;
    private static final String[][] optionLabels = {
            {"\u5148\u624b\u9009\u62e9", "\u6211\u5148\u6765", "\u7535\u8111\u5148\u4e0b"},
            {"\u68cb \u5b50", "\u7ea2", "\u9ed1"},
            {"\u624b\u673a\u6c34\u5e73", "\u7b80\u5355", "\u666e\u901a", "\u56f0\u96be"},
            {"\u5148\u624b\u8ba9\u5b50", "\u5426", "\u8ba9\u4e5d\u5b50", "\u662f"}, {"", "0", "1", "2"},
            {"", "0", "1", "2"}, {"", "0", "1", "2"}};
    public boolean firstHandOption;
    public static boolean pieceSideOption = false;
    private int handicapOption;
    public int handicapRooks;
    public int handicapKnights;
    public int handicapCannons;
    public boolean nineHandicap;
    public static int difficulty = 0;
    private byte optionBlink;
    private byte arrowSwing;
    private int helpPage;
    private int menuIndex;
    private int cloudOffset;
    private int[] menuRows;
    private int[] menuRowX;
    private int[] menuLayout;
    private byte menuDelay;
    private byte menuRepeat;
    private long frameEnd;
    private int logoFrame;
    public byte gameMode;
    public static int puzzleId;
    private int heldKeys;
    public int pressedKeys;
    private int releasedKeys;
    private int pendingPressed;
    private int pendingReleased;
    private int pointerX;
    private int pointerY;
    private boolean pointerArmed;
    private static final String[] rivalBios = {
            "   \u7531\u5176\u6bcd\u4eb2\u6276\u517b\u957f\u5927\uff0c\u72ec\u7acb\u81ea\u4e3b\u3002\u5bf9\u8c61\u68cb\u6709\u7740\u72ec\u7279\u7684\u89c1\u89e3\uff0c\u6c38\u8fdc\u4e0d\u670d\u8f93\u3002 \n\n\u64c2\u53f0\uff1a\u5f00\u6e20\u5f15\u6c34",
            "   \u535a\u5b66\u591a\u624d\uff0c\u4f46\u75db\u6068\u5f53\u4eca\u4e16\u4e8b\uff0c\u72ec\u81ea\u9690\u5c45\u4e8e\u5c71\u91ce\u3002\u68cb\u827a\u9ad8\u8d85\uff0c\u66fe\u4f20\u4e0e\u68cb\u4ed9\u5bf9\u5f08\u8fc7\u4e09\u5929\u4e09\u591c\uff0c\u4f46\u7ed3\u5c40\u5374\u4e0d\u4e3a\u4eba\u77e5\u3002\n\n\u64c2\u53f0\uff1a\u8fb9\u5352\u6210\u529f",
            "   \u5f90\u5929\u50b2\u624b\u4e0b\u4e00\u5927\u5c06\uff0c\u6b66\u529f\u9ad8\u8d85\uff0c\u6709\u4e07\u4eba\u4e0d\u6321\u4e4b\u52c7\uff0c\u5e38\u4e0e\u5f90\u5929\u50b2\u5bf9\u5f08\u68cb\u5c40\u3002 \n\n\u64c2\u53f0\uff1a\u8fd0\u7b79\u51b3\u80dc",
            "   \u5218\u738b\u5e9c\u7684\u738b\u7237\uff0c\u4e3a\u4eba\u548c\u7766\uff0c\u5bf9\u4eba\u53ef\u4eb2\uff0c\u5728\u8c61\u68cb\u754c\u6709\u7740\u4e00\u5b9a\u7684\u540d\u58f0\u3002 \n\n\u64c2\u53f0\uff1a\u58eb\u5352\u661f\u6563",
            "   \u7edd\u4e16\u7f8e\u5973\uff0c\u6e29\u67d4\u53ef\u7231\uff0c\u8d24\u6dd1\u5927\u65b9\u3002\u9999\u51cc\u4ece\u5c0f\u5c31\u68cb\u827a\u7cbe\u6e5b\uff0c\u79f0\u53ea\u8981\u6709\u4eba\u80fd\u591f\u6218\u80dc\u5979\uff0c\u76f8\u8c8c\u4e0d\u662f\u592a\u4e11\u4e4b\u4eba\uff0c\u5c31\u53ef\u4ee5\u767b\u95e8\u8fce\u5a36\u5979\u3002\u4e0d\u5c11\u7537\u5b50\u6155\u5176\u7f8e\u8272\u7eb7\u7eb7\u767b\u95e8\u5e94\u6218\uff0c\u4f46\u90fd\u88ab\u5979\u6253\u8d25\u3002 \n\n\u64c2\u53f0\uff1a\u56db\u4e03\u5e76\u5217",
            "   \u5f90\u5929\u50b2\u624b\u4e0b\u4e00\u5927\u5c06\uff0c\u6df1\u601d\u719f\u8651\uff0c\u9887\u5177\u8c0b\u7565\uff0c\u5e38\u4e8e\u5f90\u5929\u50b2\u5bf9\u5f08\u68cb\u5c40\u3002 \n\n\u64c2\u53f0\uff1a\u7ffb\u6c5f\u6405\u6d77",
            "   \u4efb\u804c\u9547\u8fdc\u5c06\u519b\uff0c\u4e3a\u4eba\u7c97\u4e2d\u6709\u7ec6\uff0c\u7a7a\u95f2\u65f6\u95f4\u5e38\u4e8e\u624b\u4e0b\u5bf9\u5f08\u68cb\u5c40\u3002 \n\n\u64c2\u53f0\uff1a \u53cc\u8776\u7ffb\u98ce",
            "   \u4e3a\u4eba\u7c97\u66b4\uff0c\u4f46\u6027\u683c\u5341\u5206\u8c6a\u723d\uff0c\u53ea\u8981\u670b\u53cb\u51fa\u4e8b\u4e00\u5b9a\u9f0e\u529b\u76f8\u52a9\u3002\u53f2\u4e0b\u7684\u4e00\u624b\u597d\u68cb\uff0c\u68cb\u8def\u6781\u5177\u529f\u51fb\u6027\u3002 \n\n\u64c2\u53f0\uff1a\u8c6a\u5e05\u5fc3\u670d",
            "   \u7ad9\u5728\u68cb\u754c\u9876\u5cf0\uff0c\u4f20\u8bf4\u4e2d\u8c1c\u4e00\u6837\u7684\u4eba\u7269\uff0c\u5f88\u5c11\u6709\u4eba\u80fd\u89c1\u5230\u4ed6\u4e00\u9762\u3002 \n\n\u64c2\u53f0\uff1a\u767b\u9ad8\u5c65\u9669"};
    private static Player player;
    public static boolean soundOn;
    private static String[] mimeTypes = {"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
    private static String currentTrack = "";
    private String[] dialogLines;
    public static boolean dialogActive;
    private static int dialogId;
    private static int dialogPage;
    private static int dialogColumns = 8;
    public int progress;
    private int transitionTimer;
    private int[] chapterDialogs;
    private int tellerIndex;
    private int characterIndex;
    private int continueIndex;
    private String[] chapterIntros;
    private static Image exitBackground;
    private static Image exitButtons;
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    public static boolean appActive = true;
    private static boolean inGame = false;

    public XiangqiCanvas(Tmpmidlet tmpmidlet) {
        canjuUnlocked = new int[puzzleNames.length];
        canjuUnlocked[0] = 1;
        canjuUnlocked[1] = 1;
        canjuUnlocked[2] = 1;
        canjuUnlocked[3] = 1;
        canjuUnlocked[4] = 1;
        showLockedMessage = false;
        roleCount = 6;
        bioTextY = 180;
        slideSpeed = 3;
        mapPositions = new int[][]{{108, 316}, {224, 257}, {344, 263}, {334, 196}, {355, 92}, {450, 157}, {528, 252},
                {474, 404}, {175, 374}};
        mapDirty = true;
        cursorDirty = true;
        menuOffset = -240;
        modeIndex = 0;
        optionIndex = 0;
        optionValues = new int[8];
        firstHandOption = false;
        handicapOption = 0;
        menuIndex = 0;
        cloudOffset = 0;
        menuRows = new int[8];
        menuRows[1] = 1;
        menuRows[2] = 2;
        menuRows[3] = 3;
        menuRows[4] = 4;
        menuRows[5] = 5;
        menuRows[6] = 6;
        menuRows[7] = 7;
        menuRowX = new int[]{65, 65, 65, 65, 65, 65, 65, 65};
        menuLayout = new int[6];
        menuLayout[0] = 63;
        menuLayout[1] = 96;
        menuLayout[2] = 117;
        menuLayout[4] = 63;
        menuLayout[5] = 159;
        heldKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
        pendingPressed = 0;
        pendingReleased = 0;
        pointerX = -1;
        pointerY = -1;
        pointerArmed = true;
        dialogLines = new String[]{"\u0003\u5b9d\u7389\uff01\u4f60\u8981\u53bb\u54ea\u91cc\uff1f",
                "\0\u53bb\u627e\u59d0\u59d0\u4eec\u73a9\u554a\u3002",
                "\u0003\u4f60\u8fd9\u4e2a\u5c0f\u9b3c\uff0c\u6574\u5929\u5c31\u77e5\u9053\u73a9\uff0c\u6709\u6ca1\u6709\u80cc\u68cb\u8c31\u554a\uff1f",
                "\0\u6ca1\u6709\u3002",
                "\u0003\u6ca1\u6709\u8fd8\u8bf4\u7684\u8fd9\u4e48\u7406\u76f4\u6c14\u58ee\uff01\u8fd8\u4e0d\u53bb\u80cc\uff01",
                "\0\u6211\u90fd\u4e0d\u660e\u767d\u80cc\u90a3\u4e9b\u6709\u4ec0\u4e48\u7528\u554a\uff1f",
                "\u0003\u5e9f\u8bdd\uff0c\u4f60\u4e0d\u80cc\u68cb\u8c31\u4f60\u7684\u68cb\u827a\u600e\u4e48\u53ef\u80fd\u6709\u8fdb\u6b65\u3002",
                "\0\u662f\u8fd9\u6837\u5417...\u6211\u5f88\u6000\u7591\u3002",
                "\u0003\u4f60\u8fd9\u5c0f\u9b3c\uff0c\u53e3\u6c14\u771f\u4e0d\u5c0f\uff0c\u54b1\u4fe9\u6765\u5207\u78cb\u4e00\u4e0b\uff1f",
                "\0\u597d\u554a\uff0c\u90a3\u5c31\u8bf7\u591a\u591a\u8d50\u6559\u4e86\u3002",
                "\u0003\uff08\u770b\u4ed6\u81ea\u4fe1\u6ee1\u6ee1\u7684\u6837\u5b50\uff0c\u5e94\u8be5\u662f\u591a\u5c11\u6709\u4e9b\u8fdb\u6b65\u624d\u662f\u3002\uff09",
                "\0\u55ef\uff1f\u4f60\u8bf4\u4ec0\u4e48\uff1f",
                "\u0003\u6ca1\u4ec0\u4e48\uff0c\u5f00\u59cb\u5427\uff01", "\0\u597d\uff01 ",
                "\u0012\u662f\u5426\u5b58\u50a8\u6e38\u620f\u5e76\u7ee7\u7eed\u4e0b\u4e00\u7ae0\u8282\uff1f",
                "\u0012\u4fdd\u5b58\u6210\u529f\uff01\uff01\u51c6\u5907\u8fdb\u5165\u4e0b\u4e00\u7ae0\u8282",
                "\u0003\u6211\u8f93\u4e86\uff0c\u54c8\u54c8\u54c8\u54c8\u3002",
                "\0\u60a8\u5206\u660e\u5c31\u662f\u5728\u8ba9\u6211\uff0c\u771f\u65e0\u804a\u3002",
                "\u0003\u672c\u6765\u5c31\u53ea\u662f\u4e3a\u4e86\u8bd5\u8bd5\u4f60\u7684\u68cb\u827a\uff0c\u770b\u6765\u771f\u662f\u6709\u8fdb\u6b65\u3002",
                "\0\u90a3\u662f\u5f53\u7136\u3002", "\u0003\u4f46\u662f\u8fd8\u662f\u8981\u80cc\u68cb\u8c31\u3002",
                "\0\u554a\uff01\u4e3a\u4ec0\u4e48\u554a...",
                "\u0003\u522b\u95ee\u4e3a\u4ec0\u4e48\uff0c\u5c31\u51ed\u4f60\u73b0\u5728\u534a\u74f6\u918b\u7684\u6c34\u5e73\uff0c\u80fd\u8d62\u4f60\u7684\u4eba\u592a\u591a\u3002",
                "\0\u6709\u8c01\u8fd8\u80fd\u8d62\u6211\uff1f\u6211\u53bb\u6311\u6218\u5979\uff01",
                "\u0003\u5475\u5475\uff0c\u4f60\u81ea\u5df1\u53bb\u95ee\u5427\u3002",
                "\u0002\u5b9d\u7389\uff0c\u4f60\u6765\u5566\uff0c\u5feb\u8ddf\u6211\u8bb2\u8bb2\u8fd9\u4e2a\u68cb\u5c40\u600e\u4e48\u89e3\uff1f",
                "\0\u6700\u8fd1\u5927\u5bb6\u600e\u4e48\u90fd\u8fd9\u4e48\u75f4\u8ff7\u4e8e\u8c61\u68cb\u554a...",
                "\u0002\u8c61\u68cb\u76ca\u8111\uff0c\u8fd8\u80fd\u4fee\u751f\u517b\u6027...",
                "\0\u597d\u5566\u597d\u5566\uff0c\u522b\u8bf4\u4e86\uff0c\u6211\u89e3\u5c31\u662f\u4e86\uff01",
                "\u0002\u54a6\uff1f\u5b9d\u7389\u4f60\u7684\u8138\u7ea2\u4e86\u5462...",
                "\0\u554a\uff0c\u624d\u6ca1\u6709\u3002",
                "\u0002\u8fd8\u4f1a\u5bb3\u7f9e\u554a\uff0c\u563b\u563b\u3002",
                "\0\u771f\u662f\u4e2a\u5570\u55e6\u7684\u5973\u4eba...",
                "\u0002\u597d\u4e86\uff0c\u6211\u4e0d\u6253\u6270\u4f60\u4e86\uff0c\u5168\u529b\u4ee5\u8d74\u5427\u3002",
                "\u0002\u54c7\uff0c\u4f60\u771f\u7684\u89e3\u5f00\u4e86\uff0c\u597d\u5389\u5bb3\u3002",
                "\0\u563f\u563f\uff0c\u8fd9\u4e2a\u4e00\u822c\u5566\u3002", "\u0003\u5b9d\u7389!",
                "\0\u8fd9\u4e2a\u8001\u592a\u5a46\u771f\u662f\u9634\u9b42\u4e0d\u6563\u554a...",
                "\u0003\u542c\u8bf4\u4f60\u7684\u68cb\u827a\u6709\u7cbe\u8fdb\uff0c\u4eca\u5929\u6211\u5c31\u7ed9\u4f60\u4ecb\u7ecd\u4e2a\u65b0\u7684\u5bf9\u624b\u3002",
                "\0\u54ce\u54df...",
                "\u0003\u8fd9\u53ef\u662f\u6211\u4eec\u7684\u738b\u5927\u7ba1\u5bb6\uff0c\u5979\u4e0b\u8c61\u68cb\u7684\u65f6\u5019\u4f60\u8fd8\u5728\u5a18\u80ce\u91cc\u5462\u3002",
                "\0\u90a3\u8fd8\u548c\u6211\u5207\u78cb\u4ec0\u4e48\u554a...",
                "\u0003\u8c61\u68cb\u4e0a\u4e0d\u5206\u8f88\u5206\u7684\u561b\u3002",
                "\u0004\u5b9d\u7389\uff0c\u542c\u8bf4\u4f60\u73b0\u5728\u68cb\u827a\u4e86\u5f97\u554a\u3002",
                "\0\u4e00\u822c\uff0c\u975e\u5e38\u4e00\u822c\u3002",
                "\u0004\u4e0d\u8981\u8fd9\u4e48\u8c26\u865a\u4e86\uff0c\u542c\u8bf4\u5b9d\u9497\u7684\u8ff7\u5c40\u90fd\u8ba9\u4f60\u7ed9\u89e3\u5f00\u4e86\uff1f",
                "\0\u5012\u662f\u6709\u8fd9\u4e48\u56de\u4e8b...",
                "\u0004\u90a3\u53ef\u4e00\u5b9a\u5f97\u548c\u6211\u5207\u78cb\u4e00\u4e0b\u3002",
                "\0\u5514...\u8bf7\u8d50\u6559\u3002",
                "\u0004\u54ce\u5440\uff0c\u6211\u597d\u50cf\u8fd8\u771f\u662f\u8f93\u4e86\u3002",
                "\0\uff08\u660e\u660e\u5c31\u662f\uff0c\u8fd8\u8bf4\u4ec0\u4e48\u597d\u50cf...\uff09",
                "\u0004\u65e2\u7136\u4f60\u8fd9\u4e48\u5389\u5bb3\uff0c\u6211\u60f3\u4e5f\u53ef\u4ee5\u628a\u4f60\u4ecb\u7ecd\u7ed9\u90a3\u4e2a\u4eba\u4e86\uff01",
                "\0\u8fd8\u6709\u554a...\u600e\u4e48\u6ca1\u5b8c\u6ca1\u4e86\u7684...",
                "\u0004\u5979\u53ef\u662f\u6bd4\u6211\u8981\u5389\u5bb3\u5f97\u591a\u5594\uff0c\u4f60\u6765\u89c1\u8bc6\u4e00\u4e0b\u5427\u3002",
                "\u0005\u5b9d\u7389\u54e5\u54e5\uff0c\u8bf7\u591a\u591a\u6307\u6559\u3002",
                "\0\u554a...\u662f\u4f60\u554a...\u4f60\u5c31\u662f\u5979\u4eec\u8bf4\u7684\u9ad8\u624b\u5427\u3002",
                "\u0005\u6211\u5176\u5b9e\u4e5f\u4e0d\u662f\u4ec0\u4e48\u9ad8\u624b\u5566\u3002",
                "\0\u50cf\u4f60\u8fd9\u6837\u8c26\u865a\u7684\u4e00\u822c\u90fd\u662f\u9ad8\u624b\u4e86\u3002",
                "\u0005\u5982\u679c\u4f60\u8981\u662f\u8f93\u7ed9\u6211\u4e86\uff0c\u4f60\u8981\u7b54\u5e94\u6211\u4e00\u4e2a\u613f\u671b\u54e6\u3002",
                "\0\uff08\u6709\u70b9\u4e0d\u597d\u7684\u9884\u611f...\uff09",
                "\u0005\u597d\u4e0d\u597d\u554a\uff0c\u5b9d\u7389\u54e5\u54e5\uff1f",
                "\0\u6211\u4e0d\u4f1a\u8f93\u7ed9\u4f60\u7684\u3002", "\0\u627f\u8ba9\u4e86\u3002",
                "\u0005\u6ca1\u53ef\u80fd\u554a\uff0c\u6211\u5c45\u7136\u8f93\u4e86\uff01",
                "\0\u80dc\u8d25\u65e0\u5e38\u561b\uff0c\u5475\u5475\u3002",
                "\u0005\u54ce...\u6211\u56de\u53bb\u4ee5\u540e\u4e00\u5b9a\u88ab\u738b\u5927\u7ba1\u5bb6\u63cd\u6b7b\u7684\u3002",
                "\0\u554a...\u8fd9\u4e48\u60e8\u554a\u3002",
                "\u0005\u54ce\uff0c\u7b97\u4e86\uff0c\u6280\u4e0d\u5982\u4eba\uff0c\u6ca1\u4ec0\u4e48\u597d\u62b1\u6028\u7684\u3001",
                "\0\u73b0\u5728\u4e3d\u6625\u9662\u8fd8\u6709\u6bd4\u4f60\u68cb\u827a\u66f4\u9ad8\u7684\u4eba\u5417\uff1f",
                "\u0005\u5f53\u7136\u6709\uff0c\u9edb\u7389\u5c0f\u59d0\u5c31\u662f\u554a\u3002",
                "\0\u6797\u59d1\u5a18\uff1f\u5979\u4e5f\u4f1a\u4e0b\u8c61\u68cb\u5417\uff1f",
                "\u0005\u4f55\u6b62\u4f1a\u4e0b\u554a\uff0c\u5979\u8fd8\u4ece\u6765\u6ca1\u6709\u8f93\u8fc7\u5462\uff01",
                "\u0003\u5b9d\u7389\uff01", "\0\u54ce\u54df\uff0c\u9976\u4e86\u6211\u5427\u3002",
                "\u0003\u522b\u5bb3\u6015\u554a\uff0c\u4eca\u5929\u662f\u6709\u4e2a\u4e8b\u60c5\u8981\u62dc\u6258\u4f60\u3002",
                "\0\u4ec0\u4e48\u4e8b\uff1f",
                "\u0003\u8fd9\u4e2a\u68cb\u5c40\u662f\u6211\u4ece\u9edb\u7389\u90a3\u513f\u62ff\u6765\u7684\uff0c\u4f46\u6211\u59cb\u7ec8\u7834\u89e3\u4e0d\u4e86\u3002",
                "\0\u90a3\u6211\u4e5f\u7834\u89e3\u4e0d\u4e86\uff0c\u7b97\u4e86\u5427\u3002",
                "\u0003\u542c\u6211\u8bf4\u5b8c\u554a\uff0c\u5982\u679c\u4f60\u8981\u80fd\u7834\u4e86\u8fd9\u68cb\u5c40\uff0c\u9edb\u7389\u5979\u5c31\u613f\u610f\u4e0e\u4f60\u4e00\u8d77\u5207\u78cb\u68cb\u827a\u5594\u3002",
                "\0\u554a\uff01\u662f\u771f\u7684\u53ef\u4ee5\u548c\u6797\u59d1\u5a18\u9762\u5bf9\u9762\u5207\u78cb\uff1f",
                "\u0003\u5f53\u7136\u4e86\u3002", "\0\u90a3\u5c31\u8d76\u7d27\u5f00\u59cb\u5427\uff01",
                "\u0003\u4f60\u771f\u662f\u4e2a\u5929\u624d\u554a\uff0c\u53c8\u88ab\u4f60\u89e3\u5f00\u4e86\u3002",
                "\0\u54c7\u54c8\u54c8\u54c8\uff0c\u73b0\u5728\u6211\u53ef\u4ee5\u53bb\u89c1\u6797\u59d1\u5a18\u4e86\u5427\u3002",
                "\u0003\u770b\u4f60\u8fd9\u5174\u594b\u7684\u6837\u5b50...",
                "\0\u54c8\u54c8\u54c8\u54c8...\u6211\u6709\u5f88\u5174\u594b\u5417\uff1f",
                "\u0003\uff08\u5b9d\u7389\u641e\u4e0d\u597d\u771f\u7684\u80fd\u8d62\u5f97\u4e86\u5979\u3002\uff09",
                "\0\uff08\u6797\u59d1\u5a18\uff0c\u6211\u6765\u5566\uff01\uff09",
                "\u0001\u8d3e\u516c\u5b50\uff0c\u8bf7\u591a\u6307\u6559\u3002",
                "\0\u55ef\uff0c\u8bf7\u591a\u6307\u6559\u3002\uff08\u6797\u59d1\u5a18\u771f\u662f\u8c26\u865a\u554a\u3002\uff09",
                "\u0001\u5728\u54b1\u4fe9\u4e0b\u68cb\u4e4b\u524d\uff0c\u6211\u60f3\u5148\u8ba9\u8d3e\u516c\u5b50\u7834\u89e3\u4e00\u4e2a\u8ff7\u5c40\u3002",
                "\0\u5f53\u7136\u53ef\u4ee5\u3002",
                "\u0001\u5982\u679c\u80fd\u7834\u89e3\u5f97\u4e86\uff0c\u6211\u518d\u4e0e\u4f60\u5bf9\u5f08\u3002",
                "\0\u5f53\u7136\u53ef\u4ee5\u3002",
                "\u0001\u771f\u662f\u81ea\u4fe1\u6ee1\u6ee1\u554a\uff0c\u90a3\u5c31\u5f00\u59cb\u5427\u3002",
                "\u0001\u8d3e\u516c\u5b50\u771f\u662f\u5389\u5bb3\u3002",
                "\0\u563b\u563b\uff0c\u73b0\u5728\u54b1\u4fe9\u53ef\u4ee5\u5f00\u59cb\u4e86\u5427\uff1f",
                "\u0001\u55ef\uff0c\u53ef\u4ee5\u3002\u4f46\u662f\u73b0\u5728\u5f00\u59cb\u624d\u662f\u771f\u6b63\u7684\u6311\u6218\u54e6\u3002",
                "\0\u4ec0\u4e48\u610f\u601d\uff1f",
                "\u0001\u521a\u624d\u7684\u8ff7\u5c40\u662f\u6211\u8bbe\u8ba1\u7684\u3002", "\0\u4ec0\u4e48\uff1f",
                "\u0001\u53ea\u662f\u4f5c\u4e3a\u4f60\u7684\u4e00\u4e2a\u5c0f\u6d4b\u9a8c\u3002",
                "\0\u4f60\u8fd9\u4e48\u5c0f\u5e74\u7eaa\u5c45\u7136\u5df2\u7ecf\u80fd\u8bbe\u4e0b\u8fd9\u79cd\u8ff7\u5c40\uff1f",
                "\u0001\u54b1\u4eec\u8fd8\u6ca1\u6709\u5f00\u59cb\u4e0b\uff0c\u4f60\u5df2\u7ecf\u628a\u4f60\u7684\u601d\u8def\u5168\u90fd\u66b4\u9732\u4e86\uff0c\u4f60\u89c9\u5f97\u4f60\u4f1a\u6709\u80dc\u7b97\u5417\uff1f",
                "\0\u770b\u4e0d\u51fa\u4f60\u8fd8\u771f\u662f\u72e1\u733e\u554a\u3002",
                "\u0001\u4e0d\u8fc7\u4f60\u4e5f\u4e0d\u7528\u9057\u61be\uff0c\u4f60\u5df2\u7ecf\u5f88\u5389\u5bb3\u4e86\u3002",
                "\0\uff08\u53ef\u6076\uff0c\u8fd8\u4e0d\u80fd\u653e\u5f03...\uff09",
                "\u0001\u600e\u4e48\u4e86\uff1f\u8fd8\u4e0d\u8ba4\u8f93\u5417\uff1f",
                "\0\u6211\u7edd\u4e0d\u8ba4\u8f93\uff01\u6765\u5427\u3002", "\u0001\u4f60\u7adf\u7136...\uff01",
                "\0\u6211\u771f\u7684\u505a\u5230\u4e86...",
                "\u0001\u8d3e\u516c\u5b50\uff0c\u4f60\u7684\u68cb\u827a\u5df2\u7ecf\u5728\u6211\u4e4b\u4e0a\uff0c\u5c0f\u5973\u5b50\u6df1\u611f\u4f69\u670d\u3002",
                "\0\u563b\u563b\uff0c\u6797\u59d1\u5a18\uff0c\u54b1\u4eec\u73b0\u5728\u662f\u4e0d\u662f\u53ef\u4ee5\u8ba8\u8bba\u4e00\u4e9b\u8c61\u68cb\u4e4b\u5916\u7684\u4e8b\u60c5\u4e86\uff1f",
                "\u0012\u8c61\u68cb\u7684\u6545\u4e8b\u544a\u4e00\u6bb5\u843d\uff0c\u8d3e\u5b9d\u7389\u548c\u6797\u9edb\u7389\u5728\u5207\u78cb\u68cb\u827a\u4e2d\u6e10\u6e10\u4ea7\u751f\u611f\u60c5\uff0c\u540e\u6765\u4e24\u4eba\u5728\u4e00\u8d77\uff0c\u6210\u4e3a\u4e86\u4e00\u5bf9\u4ee4\u4eba\u7fa1\u6155\u7684\u8c61\u68cb\u9e33\u9e2f\u3002"};
        progress = 0;
        chapterDialogs = new int[14];
        chapterDialogs[1] = 114;
        chapterDialogs[2] = 25;
        chapterDialogs[3] = 126;
        chapterDialogs[4] = 36;
        chapterDialogs[5] = 140;
        chapterDialogs[6] = 54;
        chapterDialogs[7] = 150;
        chapterDialogs[8] = 72;
        chapterDialogs[9] = 166;
        chapterDialogs[10] = 88;
        chapterDialogs[11] = 172;
        chapterDialogs[12] = 99;
        tellerIndex = 1;
        chapterIntros = new String[]{"    \u79e6\u671d\u672b\u5e74\u5929\u4e0b\u5927\u4e71\uff0c\u5230\u5904\u51fa\u73b0\u5272\u636e\u52bf\u529b\uff0c\u5218\u90a6\u4e5f\u5728\u8fd9\u65f6\u5d1b\u8d77\u3002\u5c3d\u7ba1\u519b\u4e8b\u624d\u80fd\u65e0\u6cd5\u4e0e\u9879\u7fbd\u76f8\u6bd4\uff0c\u4f46\u77e5\u4eba\u5584\u7528\u7684\u5218\u90a6\u91cd\u7528\u8427\u4f55\uff0c\u97e9\u4fe1\u7b49\u4e0d\u4e16\u51fa\u7684\u519b\u4e8b\u5929\u624d\uff0c\u4f7f\u5f97\u4ed6\u548c\u9879\u7fbd\u4e4b\u95f4\u7684\u5b9e\u529b\u5dee\u8ddd\u6b63\u5728\u7f29\u5c0f\u3002",
                "    \u9879\u7fbd\u5f15\u5175\u897f\u5c60\u54b8\u9633\uff0c\u6740\u79e6\u964d\u738b\u5b50\u5a74\uff0c\u70e7\u79e6\u5bab\u5ba4\uff0c\u706b\u4e09\u6708\u4e0d\u706d\u3002\u5728\u7fa4\u96c4\u5e76\u7acb\u7684\u5c40\u52bf\u4e0b\uff0c\u9879\u7fbd\u4ecd\u7136\u662f\u6743\u503e\u5929\u4e0b\u7684\u6700\u5927\u52bf\u529b\u3002\u4ed6\u5206\u5c01\u5341\u516b\u738b\uff0c\u81ea\u7acb\u4e3a\u897f\u695a\u9738\u738b\uff0c\u5efa\u90fd\u5f6d\u57ce\u3002\u800c\u4ed6\u552f\u4e00\u7684\u5fc3\u8179\u4e4b\u60a3\uff0c\u5c31\u662f\u4e0e\u4ed6\u5171\u540c\u706d\u79e6\u7684\u6c49\u738b\u5218\u90a6\u3002"};
        this.setFullScreenMode(true);
        store = new GameData();
        GameData.loadWins();
        midlet = tmpmidlet;
        centerOnScreen();
        setState((byte) 17);
        homeState = 17;
        System.out.println("++++++++++++++++++++++++++++++++" + soundOn);
        backBuffer = Image.createImage(240, 320);
        textPanel = new TextPager();
        Thread thread = new Thread(this);
        int[] options = GameData.loadOptions();
        firstHandOption = options[0] == 1;
        handicapOption = options[1];
        difficulty = options[2];
        optionValues[1] = 0;
        thread.start();
    }

    public final void setState(byte state) {
        gameState = state;
        canjuDrawIndex = 0;
        canjuIndex = 0;
        helpPage = 0;
        pointerX = -1;
        pointerY = -1;
        heldKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
        pendingPressed = 0;
        pendingReleased = 0;
        UiResources.clearImageCache();
        if (gameState != 99 && gameState != 33) {
            if (gameState == 3 && soundOn) {
                playSound("sound", true, 1);
            }
            return;
        }
        stopMusic();
    }

    private void centerOnScreen() {
        int width = this.getWidth();
        int height = this.getHeight();
        if (width > 240) {
            offsetX = width - 240 >> 1;
        }
        if (height > 320) {
            offsetY = height - 320 >> 1;
        }
    }

    protected final void paint(Graphics graphics) {
        Graphics graphics2 = backBuffer.getGraphics();
        System.out.println("GameState====" + gameState);
        switch (gameState) {
        case 1:
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("logo0"), 0, 0, 240, 320, 0, 0, 0);
            if (logoFrame < 2) {
                graphics2.drawImage(UiResources.loadImage("tiao"), 0, 0, 0);
            }
            else if (logoFrame < 4) {
                graphics2.drawImage(UiResources.loadImage("tiao"), 0, 16, 0);
            }
            else if (logoFrame < 7) {
                graphics2.drawImage(UiResources.loadImage("tiao"), 0, 72, 0);
            }
            else if (logoFrame < 10) {
                graphics2.drawImage(UiResources.loadImage("tiao"), 0, 72, 0);
                UiResources.drawImageRegion(graphics2, UiResources.loadImage("tm"), 0, 0, 166, 24, 0, -110, 93);
                UiResources.drawImageRegion(graphics2, UiResources.loadImage("tm"), 32, 24, 208, 42, 0, 190, 125);
            }
            else if (logoFrame < 13) {
                graphics2.drawImage(UiResources.loadImage("tiao"), 0, 72, 0);
                UiResources.drawImageRegion(graphics2, UiResources.loadImage("tm"), 0, 0, 166, 24, 0, -80, 93);
                UiResources.drawImageRegion(graphics2, UiResources.loadImage("tm"), 32, 24, 208, 42, 0, 140, 125);
            }
            else if (logoFrame < 16) {
                graphics2.drawImage(UiResources.loadImage("tiao"), 0, 72, 0);
                UiResources.drawImageRegion(graphics2, UiResources.loadImage("tm"), 0, 0, 166, 24, 0, -50, 93);
                UiResources.drawImageRegion(graphics2, UiResources.loadImage("tm"), 32, 24, 208, 42, 0, 90, 125);
            }
            else if (logoFrame < 47) {
                graphics2.drawImage(UiResources.loadImage("tiao"), 0, 72, 0);
                UiResources.drawImageRegion(graphics2, UiResources.loadImage("tm"), 0, 0, 166, 24, 0, 5, 93);
                UiResources.drawImageRegion(graphics2, UiResources.loadImage("tm"), 32, 24, 208, 42, 0, 32, 125);
                if (cloudOffset % 80 != 0) {
                    graphics2.drawImage(UiResources.loadImage("ry"), 240 - UiResources.loadImage("ry").getWidth() >> 1, 190, 0);
                }
            }
            cloudOffset += 8;
            if (cloudOffset >= 240) {
                cloudOffset = 0;
            }
            graphics2.drawImage(UiResources.loadImage("yun0"), 0 - cloudOffset, 320 - UiResources.loadImage("yun0").getHeight(), 0);
            graphics2.drawImage(UiResources.loadImage("yun1"), 0 + cloudOffset, 320 - loadImage("yun1").getHeight(), 0);
            graphics2.drawImage(loadImage("yun0"), 240 - cloudOffset, 320 - loadImage("yun0").getHeight(), 0);
            graphics2.drawImage(loadImage("yun1"), -240 + cloudOffset, 320 - loadImage("yun1").getHeight(), 0);
            break;
        case 2:
            drawCenteredImage(graphics2, UiResources.loadImage("logoa"));
            break;
        case 3:
            inGame = false;
            GameCanvas.showMenu = false;
            drawMainMenu(graphics2);
            if (soundOn && !paused) {
                playSound("sound", true, 1);
            }
            break;
        case 5:
            if (helpPage == 0) {
                clearScreen(graphics2);
                graphics2.drawImage(UiResources.loadImage("kuang2"), (240 - UiResources.loadImage("kuang2").getWidth()) / 2, 33, 0);
                graphics2.drawImage(UiResources.loadImage("help"), (240 - UiResources.loadImage("help").getWidth()) / 2 + 2, 30, 0);
                graphics2.drawImage(UiResources.loadImage("kuang"), 240 - UiResources.loadImage("kuang").getWidth(), 320 - UiResources.loadImage("kuang").getHeight(), 0);
                UiResources.drawImageRegion(graphics2, UiResources.loadImage("pause"), 0, 13, 25, 13, 0, 203, 303);
                if (helpPage != 0) {
                    graphics2.drawImage(UiResources.loadImage("option1"), 120 - UiResources.loadImage("option1").getWidth() - 10, 320 - UiResources.loadImage("option1").getHeight() - 3, 0);
                }
                if (helpPage != 1) {
                    graphics2.drawImage(UiResources.loadImage("option"), 130, 320 - UiResources.loadImage("option1").getHeight() - 3, 0);
                }
                break;
            }
            drawAbout(graphics2);
            break;
        case 6:
            drawAbout(graphics2);
            break;
        case 8: {
            graphics2.drawImage(UiResources.loadImage("logo0"), 0, 0, 0);
            graphics2.drawImage(UiResources.loadImage("menukuang"), 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            graphics2.drawImage(UiResources.loadImage("kuang2"), (240 - UiResources.loadImage("kuang2").getWidth()) / 2, 5, 0);
            UiResources.drawImageRegion(graphics2, loadImage("new"), 0, 0, loadImage("new").getWidth(), loadImage("new").getHeight(), 0, 120 - loadImage("new").getWidth() / 2, 10);
            graphics2.drawImage(UiResources.loadImage("kuang"), 240 - UiResources.loadImage("kuang").getWidth(), 320 - UiResources.loadImage("kuang").getHeight(), 0);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("pause"), 0, 13, 25, 13, 0, 203, 303);
            graphics2.drawImage(UiResources.loadImage("kuang"), 0, 320 - UiResources.loadImage("kuang").getHeight(), 0);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("pause"), 0, 0, 25, 13, 0, 12, 303);
            arrowSwing++;
            if (arrowSwing >= 8) {
                arrowSwing = 0;
            }
            if (optionBlink < 10) {
                optionBlink++;
            }
            graphics2.drawImage(loadImage("option1"), 132 - arrowSwing / 2, 65 + optionIndex * 30, 0);
            graphics2.drawImage(loadImage("option"), 187 + arrowSwing / 2, 65 + optionIndex * 30, 0);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("choice"), 0, 0, 57, 15, 0, 43, 65);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("choice"), 0, 13 * (optionValues[0] + 1) + 2, 57, 13, 0, 140, 65);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("choice"), 0, 216, 57, 15, 0, 43, 95);
            graphics2.drawImage(pieceSideOption ? UiResources.loadImage("d01") : UiResources.loadImage("rk"), 155, 90, 0);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("choice"), 0, 162, 57, 15, 0, 43, 125);
            graphics2.drawImage(UiResources.loadImage(new StringBuffer().append(difficulty).toString()), 155, 120, 0);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("choice"), 0, 41, 57, 15, 0, 43, 155);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("choice"), 0, 45 + 13 * (optionValues[3] + 1) - 2, 57, 13, 0, 140, 155);
            graphics2.drawImage(UiResources.loadImage("rr"), 74, 177, 0);
            graphics2.drawImage(UiResources.loadImage("rn"), 74, 207, 0);
            graphics2.drawImage(UiResources.loadImage("rc"), 74, 237, 0);
            graphics2.drawImage(UiResources.loadImage("ca"), 110, 187, 0);
            graphics2.drawImage(UiResources.loadImage("ca"), 110, 217, 0);
            graphics2.drawImage(UiResources.loadImage("ca"), 110, 247, 0);
            UiResources.drawDigits(graphics2, UiResources.loadImage("num"), 7, 10, 0, handicapRooks, 158, 187);
            UiResources.drawDigits(graphics2, UiResources.loadImage("num"), 7, 10, 0, handicapKnights, 158, 217);
            UiResources.drawDigits(graphics2, UiResources.loadImage("num"), 7, 10, 0, handicapCannons, 158, 247);
            break;
        }
        case 10:
            graphics2.setColor(7995394);
            graphics2.fillRect(0, 0, 240, 320);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("qpbg"), 0, 0, 240, 320, 0, 0, 0);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("qihun"), 0, 0, 192, 59, 0, 24, 30);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("moshi"), 0, 0, 75, 12, 0, 80, 167);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("moshi"), 0, 12, 75, 12, 0, 80, 143);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("flag"), 0, 0, 14, 12, 0, 60, 143 + modeIndex * 24);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("qq"), 0, 0, 240, 26, 0, 0, 294);
            break;
        case 11:
            drawCenteredImage(graphics2, UiResources.loadImage("logob"));
            break;
        case 12:
            graphics2.setColor(208, 159, 110);
            graphics2.fillRect(0, 0, 240, 320);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("roles"), selectedItem % 3 * 57, selectedItem / 3 * 56, 57, 56, 0, 28 + menuOffset, 37);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("leitai"), 0, 0, UiResources.loadImage("leitai").getWidth(), 14, 0, 28 + menuOffset, 95);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("bjz" + selectedItem / 6), 0, 48 * (selectedItem % 6),
                    UiResources.loadImage("bjz" + selectedItem / 6).getWidth(), 48, 0,
                    (240 - UiResources.loadImage("bjz" + selectedItem / 6).getWidth()) / 2 + menuOffset, 111);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("leitai"), 0, 14, UiResources.loadImage("leitai").getWidth(), 13, 0, 28 + menuOffset, 166);
            graphics2.drawImage(UiResources.loadImage("tiaozl"), 83 + menuOffset, 168, 0);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("leitai"), 0, 27, UiResources.loadImage("leitai").getWidth(), 14, 0, 28 + menuOffset, 183);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("ltz" + String.valueOf(roleIndex)), selectedItem % 3 * 53,
                    selectedItem / 3 * 14, 53, 14, 0, 61 + menuOffset, 183);
            graphics2.drawImage(UiResources.loadImage("xc"), (240 - UiResources.loadImage("xc").getWidth()) / 2 + menuOffset, 199, 0);
            graphics2.drawImage(UiResources.loadImage("kuang"), 240 - UiResources.loadImage("kuang").getWidth() + menuOffset,
                    320 - UiResources.loadImage("kuang").getHeight(), 0);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("pause"), 0, 13, 25, 13, 0, 203 + menuOffset, 303);
            drawScore(graphics2, GameData.getPageStats(selectedItem)[0], 80 + menuOffset + 46, 169);
            drawScore(graphics2, GameData.getPageStats(selectedItem)[1], 83 + menuOffset + 112, 169);
            break;
        case 13: {
            graphics2.drawImage(loadImage("map"), mapX, mapY, 0);
            UiResources.drawImageRegion(graphics2, loadImage("qi"), loadImage("qi").getWidth() / 3 * (++cursorFrame % 3), 0, loadImage("qi").getWidth() / 3,
                    loadImage("qi").getHeight(), 0, 100 + cursorX, 120 + cursorY);
            if (arrived && arrivedX && arrivedY) {
                int spot = mapIndex + 9 * roleIndex;
                if (GameCanvas.wins[0][spot] && GameCanvas.wins[1][spot]) {
                    if (inkFrame < 4) {
                        UiResources.drawImageRegion(graphics2, loadImage("ink"), 0, 0, loadImage("ink").getWidth() / 2, loadImage("ink").getHeight(), 0,
                                100 + cursorX + 15, 120 + cursorY + 90);
                        inkFrame++;
                    }
                    else {
                        UiResources.drawImageRegion(graphics2, loadImage("ink"), 0, 0, loadImage("ink").getWidth() / 2, loadImage("ink").getHeight(), 0,
                                100 + cursorX + 15, 120 + cursorY + 90);
                        UiResources.drawImageRegion(graphics2, loadImage("ink"), loadImage("ink").getWidth() / 2, 0, loadImage("ink").getWidth() / 2,
                                loadImage("ink").getHeight(), 0, 100 + cursorX + 15, 120 + cursorY + 94);
                        if (inkFrame < 80) {
                            inkFrame++;
                        }
                    }
                }
                else if (!GameCanvas.wins[0][spot] && !GameCanvas.wins[1][spot]) {
                    UiResources.drawImageRegion(graphics2, loadImage("blood"), 0, 0, loadImage("blood").getWidth(), loadImage("blood").getHeight() / 2, 0,
                            100 + cursorX + 15 - 15, 120 + cursorY + 50);
                }
                else {
                    UiResources.drawImageRegion(graphics2, loadImage("blood"), 0, 7, loadImage("blood").getWidth(), loadImage("blood").getHeight() / 2, 0,
                            100 + cursorX + 15 - 15, 120 + cursorY + 50);
                }
            }
            graphics2.drawImage(loadImage("mapKK"), 0, 0, 0);
            if (arrived && arrivedX && arrivedY) {
                graphics2.setClip(120 - loadImage("mapName").getWidth() / 2, 320 - loadImage("mapName").getHeight() / 9 - 22,
                        nameRevealTop, 19);
                graphics2.drawImage(loadImage("mapName"), 120 - loadImage("mapName").getWidth() / 2, 320 - 34 * (mapIndex + 1) - 22, 0);
                graphics2.setClip(120 - loadImage("mapName").getWidth() / 2,
                        320 - loadImage("mapName").getHeight() / 9 - 22 + 19, nameRevealBottom, 15);
                graphics2.drawImage(loadImage("mapName"), 120 - loadImage("mapName").getWidth() / 2, 320 - 34 * (mapIndex + 1) - 22, 0);
            }
            graphics2.setClip(0, 0, 240, 320);
            graphics2.drawImage(UiResources.loadImage("kuang"), 0, 320 - UiResources.loadImage("kuang").getHeight(), 0);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("pause"), 0, 0, 25, 13, 0, 12, 303);
            graphics2.drawImage(UiResources.loadImage("kuang"), 240 - UiResources.loadImage("kuang").getWidth(), 320 - UiResources.loadImage("kuang").getHeight(), 0);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("pause"), 0, 13, 25, 13, 0, 203, 303);
            break;
        }
        case 14:
            graphics2.drawImage(loadImage("introduce_di"), 0, 0, 0);
            switch (introStep) {
            case 0:
                graphics2.drawImage(loadImage("man01"), 240 - introSlide, 10, 0);
                if (introArrived) {
                    if (introTimer < 9) {
                        if (++introTimer % 3 != 0) {
                            graphics2.drawImage(loadImage("man02"), 240 - introSlide, 10, 0);
                        }
                    }
                    else {
                        graphics2.drawImage(loadImage("man_kuang"), 117, 155, 0);
                        UiResources.drawImageRegion(graphics2, loadImage("man_txt"), 0, 0, 84, 99, 0, 135, 175);
                        introTimer++;
                        if (introTimer >= 50) {
                            introStep = 1;
                            introSlide = 0;
                            introTimer = 0;
                            introArrived = false;
                        }
                    }
                }
                break;
            case 1:
                UiResources.clearImageCache();
                graphics2.drawImage(loadImage("man03"), -loadImage("man03").getWidth() + introSlide, 10, 0);
                if (introArrived) {
                    if (introTimer < 9) {
                        if (++introTimer % 3 != 0) {
                            graphics2.drawImage(loadImage("man04"), -loadImage("man03").getWidth() + introSlide, 10, 0);
                        }
                    }
                    else {
                        graphics2.drawImage(loadImage("man_kuang"), 6, 155, 0);
                        UiResources.drawImageRegion(graphics2, loadImage("man_txt"), 86, 0, 81, 99, 0, 23, 175);
                        introTimer++;
                        if (introTimer >= 50) {
                            introStep = 2;
                            introSlide = 0;
                            introTimer = 0;
                            introArrived = false;
                        }
                    }
                }
                break;
            case 2:
                UiResources.clearImageCache();
                graphics2.drawImage(loadImage("man05"), 240 - introSlide, 10, 0);
                if (introArrived) {
                    if (introTimer < 9) {
                        if (++introTimer % 3 != 0) {
                            graphics2.drawImage(loadImage("man06"), 240 - introSlide, 10, 0);
                        }
                    }
                    else {
                        graphics2.drawImage(loadImage("man_kuang"), 117, 155, 0);
                        UiResources.drawImageRegion(graphics2, loadImage("man_txt"), 168, 0, 82, 99, 0, 135, 175);
                        introTimer++;
                        if (introTimer >= 50) {
                            setState((byte) 13);
                            introStep = 0;
                            introSlide = 0;
                            introTimer = 0;
                            introArrived = false;
                        }
                    }
                }
                break;
            default:
                break;
            }
            break;
        case 15: {
            graphics2.drawImage(loadImage("logo0"), 0, 0, 0);
            graphics2.drawImage(loadImage("kuang2"), 120, 34, Graphics.TOP | Graphics.HCENTER);
            graphics2.drawImage(loadImage("rwxuanze"), 120, 38, Graphics.TOP | Graphics.HCENTER);
            graphics2.drawImage(loadImage("roles1"), 120, 77, Graphics.TOP | Graphics.HCENTER);
            graphics2.drawImage(loadImage("option1"), 10, 111, 0);
            graphics2.drawImage(loadImage("option"), 220, 111, 0);
            UiResources.drawImageRegion(graphics2, loadImage("roles0"), loadImage("roles0").getWidth() / roleCount * roleIndex, 0,
                    loadImage("roles0").getWidth() / roleCount, loadImage("roles0").getHeight(), 0,
                    120 - loadImage("roles0").getWidth() / 2 + loadImage("roles0").getWidth() / roleCount * roleIndex, 77);
            UiResources.drawImageRegion(graphics2, loadImage("duizhanname"), 0, shownRole * 22, 37, 22, 0, 250 - portraitSlide, bioTextY - 30);
            String portrait = null;
            switch (shownRole) {
            case 0:
                portrait = "hanxin";
                UiResources.drawImageRegion(graphics2, loadImage("man_txt"), 0, 0, 115, 61, 0, 250 - portraitSlide, bioTextY);
                break;
            case 1:
                portrait = "xiangyu";
                UiResources.drawImageRegion(graphics2, loadImage("man_txt"), shownRole * 115, 0, 115, 61, 0, 250 - portraitSlide, bioTextY);
                break;
            case 2:
                portrait = "yuji";
                UiResources.drawImageRegion(graphics2, loadImage("man_txt"), shownRole * 115, 0, 115, 61, 0, 250 - portraitSlide, bioTextY);
                break;
            case 3:
                portrait = "xiaohe";
                UiResources.drawImageRegion(graphics2, loadImage("man_txt"), shownRole * 115, 0, 115, 61, 0, 250 - portraitSlide, bioTextY);
                break;
            case 4:
                portrait = "xiangzhuang";
                UiResources.drawImageRegion(graphics2, loadImage("man_txt"), shownRole * 115, 0, 115, 61, 0, 250 - portraitSlide, bioTextY);
                break;
            case 5:
                portrait = "liubang";
                UiResources.drawImageRegion(graphics2, loadImage("man_txt"), shownRole * 115, 0, 115, 61, 0, 250 - portraitSlide, bioTextY);
                break;
            default:
                break;
            }
            graphics2.drawImage(loadImage(portrait), -loadImage(portrait).getWidth() + portraitSlide, 160, 0);
            graphics2.drawImage(UiResources.loadImage("kuang"), 0, 320 - UiResources.loadImage("kuang").getHeight(), 0);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("pause"), 0, 0, 25, 13, 0, 12, 303);
            graphics2.drawImage(UiResources.loadImage("kuang"), 240 - UiResources.loadImage("kuang").getWidth(), 320 - UiResources.loadImage("kuang").getHeight(), 0);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("pause"), 0, 13, 25, 13, 0, 203, 303);
            break;
        }
        case 16:
            if (fromMainMenu) {
                graphics2.drawImage(UiResources.loadImage("menukuang"), 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            }
            else {
                graphics2.setColor(0);
                graphics2.fillRect(0, 0, 240, 320);
            }
            graphics2.setClip(0, 0, 240, 320);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("set"), 0, 0, 69, 24, 0, 43, 140);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("set"), soundOn ? 69 : 99, 0, 30, 24, 0, 140, 140);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("option1"), 0, 0, UiResources.loadImage("option1").getWidth(), UiResources.loadImage("option1").getHeight(), 0, 123, 144);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("option"), 0, 0, UiResources.loadImage("option").getWidth(), UiResources.loadImage("option").getHeight(), 0, 173, 144);
            graphics2.drawImage(UiResources.loadImage("kuang"), 0, 320 - UiResources.loadImage("kuang").getHeight(), 0);
            UiResources.drawImageRegion(graphics2, UiResources.loadImage("pause"), 0, 0, 25, 13, 0, 12, 303);
            break;
        case 17:
            drawCoverScreen(graphics2);
            if (soundOn && !paused) {
                playSound("sound", true, 1);
            }
            break;
        case 19:
            drawSaveSlots(graphics2, 1);
            break;
        case 21:
            drawPuzzleMenu(graphics2);
            break;
        case 24:
            drawMainMenu(graphics2);
            graphics2.setClip(0, 0, 240, 320);
            graphics2.drawImage(UiResources.loadImage("menukuang"), 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            drawClippedImage(graphics2, UiResources.loadImage("newgame"), 59, 100, 122, 29, 0, 0);
            drawClippedImage(graphics2, UiResources.loadImage("newgame"), 59, 180, 122, 29, 0, 29);
            drawClippedImage(graphics2, UiResources.loadImage("newgame"), 59, 100 + continueIndex * 80, 122, 29, 122, continueIndex * 29);
            break;
        case 25:
            drawClippedImage(graphics2, UiResources.loadImage("logo0"), 0, 0, 240, 320, 0, 0);
            graphics2.drawImage(UiResources.loadImage("title"), (240 - UiResources.loadImage("title").getWidth()) / 2, 0, 0);
            drawClippedImage(graphics2, UiResources.loadImage("kuang2"), (240 - UiResources.loadImage("kuang2").getWidth()) / 2, 20, 150, 32, 0, 0);
            drawClippedImage(graphics2, UiResources.loadImage("rwxuanze"), (240 - UiResources.loadImage("rwxuanze").getWidth()) / 2, 23, 89, 22, 0, 22);
            drawClippedImage(graphics2, UiResources.loadImage("shili"), 10, 80, 103, 103, 0, characterIndex == 0 ? 0 : 103);
            drawClippedImage(graphics2, UiResources.loadImage("shili"), 130, 80, 103, 103, 103, characterIndex == 1 ? 0 : 103);
            drawClippedImage(graphics2, UiResources.loadImage("text01"), (240 - UiResources.loadImage("text01").getWidth()) / 2, 23, 89, 22, 0, 22);
            MessageBox.drawScrolling(graphics2, chapterIntros[characterIndex], 30, 220, 190, 40);
            break;
        case 26:
            drawClippedImage(graphics2, UiResources.loadImage("logo0"), 0, 0, 240, 320, 0, 0);
            drawClippedImage(graphics2, UiResources.loadImage("kuang2"), (240 - UiResources.loadImage("kuang2").getWidth()) / 2, 148, 150, 32, 0, 0);
            drawClippedImage(graphics2, UiResources.loadImage("text01"), (240 - UiResources.loadImage("text01").getWidth()) / 2, 150, 89, 22, 0,
                    88 + progress / 2 * 22);
            if (transitionTimer > 5) {
                sleepMillis(3000);
                transitionTimer = 0;
                setState((byte) 27);
                dialogActive = false;
                showDialog(chapterDialogs[progress]);
            }
            transitionTimer++;
            break;
        case 27:
            drawClippedImage(graphics2, UiResources.loadImage("logo0"), 0, 0, 360, 640, 0, 0);
            System.out.println("Daloging = " + dialogId);
            // Pick the background that fits the speaker of this dialogue block
            switch (dialogId) {
            case 0:
            case 20:
            case 31:
            case 34:
            case 46:
            case 49:
            case 88:
            case 95:
            case 119:
            case 123:
            case 166:
            case 172:
            case 176:
                tellerIndex = 4;
                break;
            case 10:
            case 16:
            case 36:
            case 64:
            case 72:
            case 82:
            case 114:
            case 126:
            case 135:
                tellerIndex = 1;
                break;
            case 25:
            case 140:
            case 146:
                tellerIndex = 2;
                break;
            case 54:
            case 62:
            case 99:
            case 109:
            case 150:
                tellerIndex = 3;
                break;
            default:
                break;
            }
            drawClippedImage(graphics2, UiResources.loadImage("tell0" + tellerIndex), 0, 0, 240, 320, 0, 0);
            drawBackdropTiles(graphics2, 0, 240, 240, 80);
            drawDialog(graphics2);
            break;
        case 28:
            drawChapterEnd(graphics2);
            break;
        case 31:
            drawExitPageThree(graphics2);
            break;
        case 32:
            drawExitPageOne(graphics2);
            break;
        case 33:
            drawExitPageTwo(graphics2);
            break;
        case 34:
            loadingPercent += 2;
            System.out.println(loadingPercent);
            graphics2.setColor(0);
            graphics2.fillRect(0, 0, 240, 320);
            graphics2.setColor(-1);
            graphics2.drawString("\u52a0\u8f7d\u4e2d...", 120, 160, Graphics.TOP | Graphics.HCENTER);
            graphics2.drawString(new StringBuffer().append(loadingPercent).append("%").toString(), 120, 190, Graphics.TOP | Graphics.HCENTER);
            if (loadingPercent >= 100) {
                loadingPercent = 0;
            }
            break;
        case 99:
            inGame = true;
            match.paint(graphics2);
            break;
        case 100:
            running = false;
            break;
        case 111:
            graphics2.setClip(0, 0, 240, 320);
            graphics2.setColor(0);
            graphics2.fillRect(0, 0, 240, 320);
            graphics2.setColor(16777215);
            graphics2.drawString("\u662f\u5426\u56de\u5230\u4e3b\u83dc\u5355", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
            graphics2.drawString("\u662f", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
            graphics2.drawString("\u5426", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
            break;
        default:
            break;
        }
        if (paused) {
            graphics2.setClip(0, 0, 240, 320);
            pressTick++;
            if (pressTick % 7 == 0 || pressTick % 7 == 1 || pressTick % 7 == 2) {
                graphics2.drawImage(UiResources.loadImage("press"), 240 - UiResources.loadImage("press").getWidth() >> 1,
                        320 - UiResources.loadImage("press").getHeight() >> 1, 0);
            }
        }
        UiResources.drawImageRegion(graphics, backBuffer, 0, 0, 240, 320, 0, offsetX, offsetY);
        if (GameCanvas.moveRefused) {
            flashFrames++;
            graphics.drawImage(loadImage("qingsansi"), this.getWidth() / 2, this.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            if (flashFrames > 20) {
                GameCanvas.moveRefused = false;
                flashFrames = 0;
            }
        }
        if (showLockedMessage) {
            flashFrames++;
            graphics.drawImage(loadImage("weikaiqi"), this.getWidth() / 2, this.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            if (flashFrames > 20) {
                showLockedMessage = false;
                flashFrames = 0;
            }
        }
        if (showSaveMessage) {
            flashFrames++;
            graphics.drawImage(loadImage("cundang"), this.getWidth() / 2, this.getHeight() / 2 - 20, Graphics.TOP | Graphics.HCENTER);
            if (flashFrames > 20) {
                showSaveMessage = false;
                flashFrames = 0;
            }
        }
    }

    private static void drawCenteredImage(Graphics graphics, Image image) {
        graphics.setColor(-1);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(image, 120 - image.getWidth() / 2, 160 - image.getHeight() / 2, 0);
    }

    private void drawSaveSlots(Graphics graphics, int header) {
        graphics.setColor(208, 159, 110);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(UiResources.loadImage("kuang2"), (240 - UiResources.loadImage("kuang2").getWidth()) / 2, 33, 0);
        UiResources.drawImageRegion(graphics, UiResources.loadImage("rms"), 0, 1 * UiResources.loadImage("rms").getHeight() / 2, UiResources.loadImage("rms").getWidth(), UiResources.loadImage("rms").getHeight() / 2,
                0, 107, 38);
        graphics.drawImage(UiResources.loadImage("rms_kuang"), 24, 66 + saveSlot * UiResources.loadImage("rms_kuang").getHeight(), 0);
        graphics.setColor(16777215);
        graphics.setFont(UiResources.largeFont);
        for (int slot = 0; slot < 3; slot++) {
            if (store.slotUsed[slot]) {
                graphics.drawString(new StringBuffer(String.valueOf(String.valueOf(store.stats[slot][0]))).append("/")
                        .append(String.valueOf(store.stats[slot][1])).append("/").append(String.valueOf(store.stats[slot][2])).append("/")
                        .append(String.valueOf(store.stats[slot][3])).append(":").append(String.valueOf(store.stats[slot][4])).toString(),
                        28, 68 + slot * UiResources.loadImage("rms_kuang").getHeight(), 0);
                if (GameCanvas.redAlive[slot]) {
                    graphics.drawString("\u72ec\u9738\u5929\u4e0b", 28,
                            68 + UiResources.largeFont.getHeight() + slot * UiResources.loadImage("rms_kuang").getHeight(), 0);
                    if (!GameCanvas.blackAlive[slot]) {
                        graphics.drawString(new StringBuffer("\u6b8b\u5c40-").append(puzzleNames[store.puzzleLevels[slot]]).toString(),
                                28 + UiResources.largeFont.stringWidth("\u72ec\u9738\u5929\u4e0b") + 4,
                                68 + UiResources.largeFont.getHeight() + slot * UiResources.loadImage("rms_kuang").getHeight(), 0);
                    }
                    else {
                        graphics.drawString("\u65b0\u5c40", 28 + UiResources.largeFont.stringWidth("\u72ec\u9738\u5929\u4e0b") + 4,
                                68 + UiResources.largeFont.getHeight() + slot * UiResources.loadImage("rms_kuang").getHeight(), 0);
                    }
                }
                else if (store.heroDuelModes[slot]) {
                    graphics.drawString("\u82f1\u96c4\u5bf9\u51b3", 28,
                            68 + UiResources.largeFont.getHeight() + slot * UiResources.loadImage("rms_kuang").getHeight(), 0);
                }
                else {
                    graphics.drawString("\u5207\u78cb\u7814\u4e60", 28,
                            68 + UiResources.largeFont.getHeight() + slot * UiResources.loadImage("rms_kuang").getHeight(), 0);
                }
            }
            else {
                graphics.drawString("<\u7a7a>", 28, 68 + slot * UiResources.loadImage("rms_kuang").getHeight(), 0);
            }
        }
        graphics.drawImage(UiResources.loadImage("kuang"), 0, 320 - UiResources.loadImage("kuang").getHeight(), 0);
        UiResources.drawImageRegion(graphics, UiResources.loadImage("pause"), 0, 0, 25, 13, 0, 12, 303);
        graphics.drawImage(UiResources.loadImage("kuang"), 240 - UiResources.loadImage("kuang").getWidth(), 320 - UiResources.loadImage("kuang").getHeight(), 0);
        UiResources.drawImageRegion(graphics, UiResources.loadImage("pause"), 0, 13, 25, 13, 0, 203, 303);
    }

    private void handleSlotInput() {
        if (isKeyPressed(65538)) {
            saveSlot = ++saveSlot % 3;
            return;
        }
        if (isKeyPressed(1025)) {
            saveSlot = (--saveSlot + 3) % 3;
            return;
        }
        if (isKeyPressed(1056784)) {
            if (store.slotUsed[saveSlot]) {
                System.out.println("\u8bfb\u53d6\u6e38\u620f");
                loadedFromSave = true;
                selectedItem = -1;
                int level = -1;
                boolean fresh = true;
                if (GameCanvas.redAlive[saveSlot] && !GameCanvas.blackAlive[saveSlot]) {
                    level = store.puzzleLevels[saveSlot];
                    fresh = false;
                }
                selectedItem = store.selectedItems[saveSlot];
                match = new GameCanvas(this, level, fresh, store.boards[saveSlot]);
                setState((byte) 99);
                match.savedIndex = selectedItem;
                roleIndex = store.roleIndexes[saveSlot];
                match.sideB = store.counters[saveSlot];
                GameCanvas.clearsLeft = store.clearsLeft[saveSlot];
                GameCanvas.flipped = store.flippedFlags[saveSlot];
                heroDuelMode = store.heroDuelModes[saveSlot];
                match.engine.game.sideToMove = store.sidesToMove[saveSlot];
                if (roleIndex == 0) {
                    mapIndex = 0;
                }
                else if (roleIndex == 1) {
                    mapIndex = 2;
                }
                else if (roleIndex == 2) {
                    mapIndex = 5;
                }
                menuOffset = -240;
                return;
            }
        }
        else if (isKeyPressed(2097152)) {
            setState((byte) 3);
        }
    }

    public static void drawClippedImage(Graphics graphics, Image image, int x, int y, int width, int height, int sourceX, int sourceY) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - sourceX, y - sourceY, 0);
        graphics.setClip(0, 0, 240, 320);
    }

    private void drawCoverScreen(Graphics graphics) {
        System.out.println("++++++++++++++++++++++++++++++++" + soundOn);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.drawImage(UiResources.loadImage("cover01"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        graphics.setClip(0, (this.getHeight() - UiResources.loadImage("cover01").getHeight()) / 2, this.getWidth(), UiResources.loadImage("cover01").getHeight());
        if (showXiaohe) {
            graphics.drawImage(UiResources.loadImage("xiaohe"), xiaoheX, (this.getHeight() + UiResources.loadImage("cover01").getHeight()) / 2, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawImage(UiResources.loadImage("hanxin"), this.getWidth() - xiaoheX, (this.getHeight() + UiResources.loadImage("cover01").getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        else if (showYuji) {
            graphics.drawImage(UiResources.loadImage("yuji"), this.getWidth() - yujiX, (this.getHeight() + UiResources.loadImage("cover01").getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        else if (showLiubang) {
            graphics.drawImage(UiResources.loadImage("liubang"), liubangX, (this.getHeight() + UiResources.loadImage("cover01").getHeight()) / 2, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawImage(UiResources.loadImage("xiangyu"), this.getWidth() - liubangX, (this.getHeight() + UiResources.loadImage("cover01").getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        else if (showRedBlack) {
            graphics.drawImage(UiResources.loadImage("red01"), this.getWidth() / 2 + UiResources.loadImage("red01").getWidth() / 2, (this.getHeight() - UiResources.loadImage("cover01").getHeight()) / 2 + redOffset, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawImage(UiResources.loadImage("black01"), this.getWidth() / 2 - UiResources.loadImage("black01").getWidth() / 2, (this.getHeight() + UiResources.loadImage("cover01").getHeight()) / 2 - redOffset, 0);
            graphics.drawImage(UiResources.loadImage("red02"), this.getWidth() / 2 + UiResources.loadImage("red02").getWidth() / 2, (this.getHeight() - UiResources.loadImage("cover01").getHeight()) / 2 + blackOffset, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawImage(UiResources.loadImage("black02"), this.getWidth() / 2 - UiResources.loadImage("black02").getWidth() / 2, (this.getHeight() + UiResources.loadImage("cover01").getHeight()) / 2 - blackOffset, 0);
            if (coverPhase == 2) {
                if (shakeOffset < 6) {
                    graphics.drawImage(UiResources.loadImage("red03"), this.getWidth() / 2 + UiResources.loadImage("red03").getWidth() / 2, (this.getHeight() - UiResources.loadImage("cover01").getHeight()) / 2 + redOffset + 10 + shakeOffset, Graphics.BOTTOM | Graphics.RIGHT);
                    graphics.drawImage(UiResources.loadImage("black03"), this.getWidth() / 2 - UiResources.loadImage("black03").getWidth() / 2, (this.getHeight() + UiResources.loadImage("cover01").getHeight()) / 2 - redOffset - 10 - shakeOffset, 0);
                }
                else {
                    graphics.drawImage(UiResources.loadImage("red04"), this.getWidth() / 2 + UiResources.loadImage("red04").getWidth() / 2, (this.getHeight() - UiResources.loadImage("cover01").getHeight()) / 2 + redOffset + 5 + shakeOffset, Graphics.BOTTOM | Graphics.RIGHT);
                    graphics.drawImage(UiResources.loadImage("black04"), this.getWidth() / 2 - UiResources.loadImage("black04").getWidth() / 2, (this.getHeight() + UiResources.loadImage("cover01").getHeight()) / 2 - redOffset - 5 - shakeOffset, 0);
                }
                if (shakeOffset < 6) {
                    graphics.drawImage(UiResources.loadImage("guang01"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                else if (shakeOffset < 9) {
                    graphics.drawImage(UiResources.loadImage("guang02"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                else if (shakeOffset < 13) {
                    graphics.drawImage(UiResources.loadImage("guang04"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    private void updateCoverAnimation() {
        if (showXiaohe) {
            if (xiaoheX >= this.getWidth()) {
                xiaoheX += 5;
            }
            else {
                xiaoheX += 18;
            }
            if (UiResources.loadImage("xiaohe").getWidth() + this.getWidth() <= xiaoheX) {
                showXiaohe = false;
                showYuji = true;
                xiaoheX = 0;
            }
        }
        else if (showYuji) {
            if (yujiX >= this.getWidth()) {
                yujiX += 5;
            }
            else {
                yujiX += 18;
            }
            if (UiResources.loadImage("yuji").getWidth() + this.getWidth() <= yujiX) {
                showYuji = false;
                showLiubang = true;
                yujiX = 0;
            }
        }
        else if (showLiubang) {
            if (liubangX >= this.getWidth()) {
                liubangX += 5;
            }
            else {
                liubangX += 18;
            }
            if (UiResources.loadImage("liubang").getWidth() + this.getWidth() + 60 <= liubangX) {
                showLiubang = false;
                setState((byte) 3);
                liubangX = 0;
            }
        }
        else if (showRedBlack) {
            switch (coverPhase) {
            case 0:
                if (redOffset < 80) {
                    redOffset += 5;
                    return;
                }
                redOffset = 80;
                coverPhase = 1;
                return;
            case 1:
                if (blackOffset < 40) {
                    blackOffset += 5;
                    return;
                }
                blackOffset = 40;
                coverPhase = 2;
                return;
            case 2:
                if (shakeOffset < 13) {
                    shakeOffset += 2;
                    return;
                }
                redOffset = 0;
                blackOffset = 0;
                shakeOffset = 0;
                coverTick = 0;
                showRedBlack = false;
                showXiaohe = true;
                coverPhase = 0;
                break;
            default:
                break;
            }
        }
    }

    private void drawPuzzleMenu(Graphics graphics) {
        graphics.drawImage(UiResources.loadImage("logo0"), 0, 0, 0);
        graphics.drawImage(UiResources.loadImage("menukuang"), 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(UiResources.loadImage("choose"), 120 - UiResources.loadImage("choose").getWidth() / 2, 129 + canjuDrawIndex * 20, 0);
        graphics.setClip(120 - UiResources.loadImage("canju").getWidth() / 4, 127, UiResources.loadImage("canju").getWidth() / 2, 100);
        for (int row = 0; row < 5; row++) {
            if (canjuDrawIndex != row) {
                graphics.setClip(120 - UiResources.loadImage("canju").getWidth() / 4, 127 + row * 20, UiResources.loadImage("canju").getWidth() / 2, 20);
            }
            graphics.drawImage(UiResources.loadImage("canju"), 120 - UiResources.loadImage("canju").getWidth() / 4,
                    127 - (canjuIndex > puzzleRows - 1 ? (canjuIndex - (puzzleRows - 1)) * 20 : 0), 0);
        }
        graphics.setClip(120 - UiResources.loadImage("canju").getWidth() / 4, 127, UiResources.loadImage("canju").getWidth() / 2, 100);
        UiResources.drawImageRegion(graphics, UiResources.loadImage("canju"), UiResources.loadImage("canju").getWidth() / 2, canjuIndex * 20,
                UiResources.loadImage("canju").getWidth() / 2, 20, 0, 120 - UiResources.loadImage("canju").getWidth() / 4,
                127 + (canjuIndex > puzzleRows - 1 ? (puzzleRows - 1) * 20 : canjuIndex * 20));
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(UiResources.loadImage("canbiao"), 120 - UiResources.loadImage("canbiao").getWidth() / 2, 50, 0);
        graphics.drawRegion(UiResources.loadImage("arrow"), 0 * UiResources.loadImage("arrow").getWidth() / 2, 0, UiResources.loadImage("arrow").getWidth() / 2,
                UiResources.loadImage("arrow").getHeight() / 2, Sprite.TRANS_NONE, 185, 120, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawRegion(UiResources.loadImage("arrow"), 0 * UiResources.loadImage("arrow").getWidth() / 2, UiResources.loadImage("arrow").getHeight() / 2,
                UiResources.loadImage("arrow").getWidth() / 2, UiResources.loadImage("arrow").getHeight() / 2, Sprite.TRANS_NONE, 185, 230, Graphics.HCENTER | Graphics.VCENTER);
        drawClippedImage(graphics, UiResources.loadImage("fanyeshuzi"), 183, 173, 9, 12, 90, 0);
        drawNumber(graphics, UiResources.loadImage("fanyeshuzi"), canjuIndex + 1, 182, 173, 9, 12, 1);
        drawNumber(graphics, UiResources.loadImage("fanyeshuzi"), puzzleNames.length, 190, 173, 9, 12, 0);
        graphics.drawImage(UiResources.loadImage("kuang"), 0, 320 - UiResources.loadImage("kuang").getHeight(), 0);
        UiResources.drawImageRegion(graphics, UiResources.loadImage("pause"), 0, 0, 25, 13, 0, 12, 303);
        graphics.drawImage(UiResources.loadImage("kuang"), 240 - UiResources.loadImage("kuang").getWidth(), 320 - UiResources.loadImage("kuang").getHeight(), 0);
        UiResources.drawImageRegion(graphics, UiResources.loadImage("pause"), 0, 13, 25, 13, 0, 203, 303);
    }

    private static void drawNumber(Graphics graphics, Image image, int value, int x, int y, int digitWidth, int digitHeight, int align) {
        if (value > 99999999 || value < 0) {
            value = 0;
        }
        int[] digits = new int[8];
        digits[7] = value / 10000000 % 10;
        digits[6] = value / 1000000 % 10;
        digits[5] = value / 100000 % 10;
        digits[4] = value / 10000 % 10;
        digits[3] = value / 1000 % 10;
        digits[2] = value / 100 % 10;
        digits[1] = value / 10 % 10;
        digits[0] = value % 10;
        int count;
        for (count = 8; count > 1 && digits[count - 1] <= 0; count--) {
        }
        // align 1 = right aligned, 2 = centered
        if (align == 1) {
            x -= count * 9;
        }
        else if (align == 2) {
            x -= count * 9 / align;
        }
        int startX = x;
        for (int i = 0; i < count; i++) {
            graphics.setClip(x + i * 9, 173, 9, 12);
            graphics.drawImage(image, startX + (i - digits[count - 1 - i]) * 9, 173, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private void startPuzzle(int puzzle) {
        System.out.println("canju shi +" + puzzle + "drawCanju_jiesuo" + canjuUnlocked[puzzle]);
        if (canjuUnlocked[puzzle] == 0) {
            canjuIndex = 0;
            canjuDrawIndex = 0;
            showLockedMessage = true;
            return;
        }
        dialogPanel.reset();
        menuOffset = -240;
        inkFrame = 0;
        boardLoaded = false;
        puzzleId = puzzle + roleIndex * 9;
        match = new GameCanvas(this, puzzle, false, null);
        match.moveCount = 0;
        heroDuelMode = false;
        loadedFromSave = false;
        setState((byte) 99);
    }

    private void handleRoleSelect() {
        if (isKeyPressed(4100) || isKeyPressed(4096)) {
            roleChanging = true;
            if (roleIndex > 0) {
                roleIndex--;
                return;
            }
            roleIndex = 5;
            return;
        }
        if (isKeyPressed(16392) || isKeyPressed(16384)) {
            roleChanging = true;
            if (roleIndex < roleCount - 1) {
                roleIndex++;
                return;
            }
            roleIndex = 0;
            return;
        }
        if (isKeyPressed(8208) || isKeyPressed(8192) || isKeyPressed(1048576)) {
            if (roleIndex == 0) {
                mapIndex = 0;
                selectedItem = 0;
            }
            else if (roleIndex == 1) {
                mapIndex = 2;
                selectedItem = 2;
            }
            else if (roleIndex == 2) {
                mapIndex = 5;
                selectedItem = 5;
            }
            mapDirty = true;
            menuOffset = -240;
            leftSide = roleIndex;
            rightSide = Math.abs(random.nextInt() % 6);
            if (leftSide == rightSide) {
                if (leftSide != 0) {
                    leftSide = 0;
                }
                else {
                    leftSide = 1;
                }
            }
            gameMode = 0;
            optionIndex = 0;
            optionValues[0] = firstHandOption ? 1 : 0;
            optionValues[1] = 0;
            optionValues[2] = effectsOn ? 0 : 1;
            difficulty = 0;
            optionValues[3] = 0;
            handicapOption = 0;
            optionValues[4] = 0;
            setState((byte) 8);
            return;
        }
        if (isKeyPressed(2097152)) {
            introStep = 0;
            introSlide = 0;
            introTimer = 0;
            introArrived = false;
            mapX = 0;
            mapY = 0;
            cursorX = 0;
            cursorY = 0;
            nameRevealTop = 0;
            nameRevealBottom = 0;
            mapIndex = 0;
            setState((byte) 3);
        }
    }

    private void handleStoryInput() {
        if (isKeyPressed(4194079)) {
            introStep++;
            introSlide = 0;
            introTimer = 0;
            introArrived = false;
            if (introStep > 2) {
                introStep = 0;
                introSlide = 0;
                introTimer = 0;
                introArrived = false;
                mapX = 0;
                mapY = 0;
                cursorX = 0;
                cursorY = 0;
                nameRevealTop = 0;
                nameRevealBottom = 0;
                mapIndex = 0;
                roleIndex = 0;
                setState((byte) 15);
            }
        }
    }

    private void handleMapMove() {
        if (arrived && arrivedX && arrivedY) {
            arrivedX = false;
            arrivedY = false;
            arrived = false;
            cursorDirty = true;
            if (isKeyPressed(4100) || isKeyPressed(4096) || isKeyPressed(1025) || isKeyPressed(1024)) {
                selectedItem = (--selectedItem + 9) % 9;
                nameRevealTop = 0;
                nameRevealBottom = 0;
                if (mapIndex > 0) {
                    mapIndex--;
                }
                else {
                    mapIndex = mapPositions.length - 1;
                }
                mapDirty = true;
                inkFrame = 0;
                return;
            }
            if (isKeyPressed(16392) || isKeyPressed(16384) || isKeyPressed(65538) || isKeyPressed(65536)) {
                selectedItem = ++selectedItem % 9;
                nameRevealTop = 0;
                nameRevealBottom = 0;
                if (mapIndex < mapPositions.length - 1) {
                    mapIndex++;
                }
                else {
                    mapIndex = 0;
                }
                mapDirty = true;
                inkFrame = 0;
                return;
            }
            if (isKeyPressed(8208) || isKeyPressed(8192) || isKeyPressed(1048576)) {
                nameRevealTop = 0;
                nameRevealBottom = 0;
                dialogPanel.reset();
                menuOffset = -240;
                setState((byte) 15);
                dialogPanel.layout(rivalBios[selectedItem], 20, 130, 200, 110, 0);
                dialogPanel.setFont(UiResources.smallFont);
                dialogPanel.tick(16777215);
                inkFrame = 0;
                return;
            }
            if (isKeyPressed(2097152)) {
                introStep = 0;
                introSlide = 0;
                introTimer = 0;
                introArrived = false;
                mapX = 0;
                mapY = 0;
                cursorX = 0;
                cursorY = 0;
                nameRevealTop = 0;
                nameRevealBottom = 0;
                mapIndex = 0;
                setState((byte) 15);
            }
        }
    }

    private static void drawScore(Graphics graphics, int value, int x, int y) {
        int rest = value;
        int count = 0;
        do {
            count++;
        } while ((rest /= 10) != 0);
        int digits = value;
        for (int i = 0; i < count; i++) {
            UiResources.drawImageRegion(graphics, UiResources.loadImage("num"), 7 * (digits % 10), 0, 7, 10, 0, x - i * 7, 169);
            digits /= 10;
        }
    }

    private static void clearScreen(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
    }

    private void drawAbout(Graphics graphics) {
        clearScreen(graphics);
        graphics.drawImage(UiResources.loadImage("aboutzi"), (240 - UiResources.loadImage("aboutzi").getWidth()) / 2 + 2, 34, 0);
        graphics.drawImage(UiResources.loadImage("kuang"), 240 - UiResources.loadImage("kuang").getWidth(), 320 - UiResources.loadImage("kuang").getHeight(), 0);
        UiResources.drawImageRegion(graphics, UiResources.loadImage("pause"), 0, 13, 25, 13, 0, 203, 303);
        if (helpPage != 0) {
            graphics.drawImage(UiResources.loadImage("option1"), 120 - UiResources.loadImage("option1").getWidth() - 10,
                    320 - UiResources.loadImage("option1").getHeight() - 3, 0);
        }
        if (helpPage != 1) {
            graphics.drawImage(UiResources.loadImage("option"), 130, 320 - UiResources.loadImage("option1").getHeight() - 3, 0);
        }
    }

    private void drawMainMenu(Graphics graphics) {
        UiResources.drawImageRegion(graphics, UiResources.loadImage("logo0"), 0, 0, UiResources.loadImage("logo0").getWidth(), UiResources.loadImage("logo0").getHeight(), 0, 0, 0);
        graphics.drawImage(UiResources.loadImage("choosep"), 60, 93 + menuIndex * 25, 0);
        graphics.drawImage(UiResources.loadImage("kuang"), 0, 320 - UiResources.loadImage("kuang").getHeight(), 0);
        UiResources.drawImageRegion(graphics, UiResources.loadImage("pause"), 0, 0, 25, 13, 0, 12, 303);
        for (int i = 0; i < menuRows.length; i++) {
            int x = menuRowX[menuRows[i]] + 11;
            int y = 90 + 25 * menuRows[i];
            graphics.setClip(x, y, menuLayout[1], 25);
            graphics.drawImage(UiResources.loadImage("menu_f"), x - menuLayout[4], y - i * 25, 0);
        }
    }

    private void handleSoundOption() {
        if (isKeyPressed(4100)) {
            if (soundOn) {
                soundOn = false;
            }
            else {
                soundOn = true;
            }
        }
        else if (isKeyPressed(16392)) {
            if (soundOn) {
                soundOn = false;
            }
            else {
                soundOn = true;
            }
        }
        if (isKeyPressed(1048592)) {
            if (soundOn) {
                playSound("sound", true, 1);
            }
            else {
                stopMusic();
            }
            if (fromMainMenu) {
                setState((byte) 3);
                return;
            }
            setState((byte) 17);
        }
    }

    public final void run() {
        while (running) {
            try {
                if (pointerX > 200 && pointerX < 240 && pointerY < 320 && pointerY > 280 && pointerArmed) {
                    pointerArmed = false;
                    keyPressed(-7);
                }
                if (pointerX > 0 && pointerX < 40 && pointerY < 320 && pointerY > 280 && pointerArmed) {
                    pointerArmed = false;
                    keyPressed(-6);
                }
                long frameStart = System.currentTimeMillis();
                if (paused) {
                    if (isKeyPressed(4194079)) {
                        paused = false;
                        if (gameState != 99 && gameState != 32 && gameState != 33 && soundOn) {
                            playSound("sound", true, 1);
                        }
                    }
                    else {
                        stopMusic();
                    }
                }
                else {
                    switch (gameState) {
                    case 1:
                        if (isKeyPressed(4194079) && logoFrame > 16) {
                            logoFrame = 0;
                            setState((byte) 3);
                            centerOnScreen();
                        }
                        break;
                    case 3:
                        match = null;
                        if (isKeyPressed(1056784)) {
                            switch (menuIndex) {
                            case 0:
                                storyMode = true;
                                heroDuelMode = false;
                                loadedFromSave = false;
                                setState((byte) 24);
                                selectedItem = 0;
                                break;
                            case 1:
                                leftSide = Math.abs(random.nextInt() % 5);
                                rightSide = Math.abs(random.nextInt() % 5);
                                if (leftSide == rightSide) {
                                    if (leftSide != 0) {
                                        leftSide = 0;
                                    }
                                    else {
                                        leftSide = 1;
                                    }
                                }
                                storyMode = false;
                                heroDuelMode = false;
                                loadedFromSave = false;
                                setState((byte) 15);
                                selectedItem = 0;
                                break;
                            case 2:
                                setState((byte) 21);
                                pieceSideOption = false;
                                break;
                            case 3:
                                storyMode = false;
                                optionIndex = 0;
                                gameMode = 1;
                                pendingOptions[0] = firstHandOption ? 1 : 0;
                                handicapOption = 0;
                                pendingOptions[1] = 0;
                                pendingOptions[2] = effectsOn ? 0 : 1;
                                difficulty = 0;
                                pendingOptions[3] = 0;
                                pendingOptions[4] = 0;
                                handicapRooks = 0;
                                pendingOptions[5] = 0;
                                handicapKnights = 0;
                                pendingOptions[6] = 0;
                                handicapCannons = 0;
                                pendingOptions[7] = 0;
                                optionValues[0] = 0;
                                firstHandOption = false;
                                optionValues[1] = 0;
                                optionValues[2] = effectsOn ? 0 : 1;
                                difficulty = 0;
                                optionValues[3] = 0;
                                handicapOption = 0;
                                optionValues[4] = 0;
                                handicapRooks = 0;
                                optionValues[5] = 0;
                                handicapKnights = 0;
                                optionValues[6] = 0;
                                handicapCannons = 0;
                                optionValues[7] = 0;
                                heroDuelMode = true;
                                loadedFromSave = false;
                                setState((byte) 8);
                                break;
                            case 4:
                                setState((byte) 31);
                                break;
                            case 5:
                                fromMainMenu = true;
                                setState((byte) 16);
                                break;
                            case 6:
                                textPanel.layout("2\u952e:\u2191   4\u952e:\u2190 \n6\u952e:\u2192    8\u952e:\u2193 \n5\u952e:\u786e\u5b9a \n\u5bfc\u822a\u952e:\u2191\u2193\u2190 \u2192\n\u4e2d\u952e:\u786e\u5b9a \n\u5de6\u8f6f\u952e:\u83dc\u5355/\u786e\u5b9a \n\u53f3\u8f6f\u952e:\u8fd4\u56de",
                                        20, 60, 200, 222, 5);
                                textPanel.tick(16777215);
                                textPanel.setFont(UiResources.smallFont);
                                setState((byte) 5);
                                break;
                            case 7:
                                setState((byte) 33);
                                break;
                            default:
                                break;
                            }
                            System.out.println("titleflag = " + menuIndex);
                            break;
                        }
                        if (isKeyPressed(1025)) {
                            menuIndex = (--menuIndex + 8) % 8;
                            break;
                        }
                        if (isKeyPressed(65538)) {
                            menuIndex = ++menuIndex % 8;
                            System.out.println("titleflag = " + menuIndex);
                            break;
                        }
                        menuDelay = 0;
                        menuRepeat = 0;
                        break;
                    case 5:
                        if (isKeyPressed(2097152)) {
                            if (inGame) {
                                setState((byte) 99);
                                break;
                            }
                            setState((byte) 3);
                            break;
                        }
                        if (isKeyPressed(20492)) {
                            helpPage = ++helpPage % 2;
                        }
                        break;
                    case 6:
                        if (isKeyPressed(2097152)) {
                            if (inGame) {
                                setState((byte) 99);
                                break;
                            }
                            setState((byte) 3);
                        }
                        break;
                    case 8:
                        if (isKeyPressed(65538)) {
                            int count = handicapOption == 2 ? 7 : 4;
                            optionBlink = 0;
                            optionIndex = ++optionIndex % count;
                            if (optionIndex == 0) {
                                optionValues[0] = firstHandOption ? 1 : 0;
                            }
                            else if (optionIndex == 1) {
                                optionValues[1] = pieceSideOption ? 1 : 0;
                            }
                            else if (optionIndex == 2) {
                                optionValues[2] = difficulty;
                            }
                            else if (optionIndex == 3) {
                                optionValues[3] = handicapOption;
                            }
                            switch (optionIndex) {
                            case 0:
                                firstHandOption = optionValues[0] != 0;
                                break;
                            case 1:
                                pieceSideOption = optionValues[1] != 0;
                                break;
                            case 2:
                                difficulty = optionValues[2];
                                break;
                            case 3:
                                handicapOption = optionValues[3];
                                break;
                            case 4:
                                handicapRooks = optionValues[4];
                                break;
                            case 5:
                                handicapKnights = optionValues[5];
                                break;
                            case 6:
                                handicapCannons = optionValues[6];
                                break;
                            case 7:
                                handicapCannons = optionValues[7];
                                break;
                            default:
                                break;
                            }
                            break;
                        }
                        if (isKeyPressed(1025)) {
                            int count = handicapOption == 2 ? 7 : 4;
                            optionBlink = 0;
                            optionIndex = (--optionIndex + count) % count;
                            if (optionIndex == 0) {
                                optionValues[0] = firstHandOption ? 1 : 0;
                            }
                            else if (optionIndex == 1) {
                                optionValues[1] = pieceSideOption ? 1 : 0;
                            }
                            else if (optionIndex == 2) {
                                optionValues[2] = difficulty;
                            }
                            else if (optionIndex == 3) {
                                optionValues[3] = handicapOption;
                            }
                            switch (optionIndex) {
                            case 0:
                                firstHandOption = optionValues[0] != 0;
                                break;
                            case 1:
                                pieceSideOption = optionValues[1] != 0;
                                break;
                            case 2:
                                difficulty = optionValues[2];
                                break;
                            case 3:
                                handicapOption = optionValues[3];
                                break;
                            case 4:
                                handicapRooks = optionValues[4];
                                break;
                            case 5:
                                handicapKnights = optionValues[5];
                                break;
                            case 6:
                                handicapCannons = optionValues[6];
                                break;
                            default:
                                break;
                            }
                            break;
                        }
                        if (isKeyPressed(4100)) {
                            optionValues[optionIndex] = (--optionValues[optionIndex] + optionLabels[optionIndex].length - 1) % (optionLabels[optionIndex].length - 1);
                            switch (optionIndex) {
                            case 0:
                                firstHandOption = optionValues[0] != 0;
                                break;
                            case 1:
                                pieceSideOption = optionValues[1] != 0;
                                break;
                            case 2:
                                difficulty = optionValues[2];
                                break;
                            case 3:
                                handicapOption = optionValues[3];
                                if (handicapOption == 2) {
                                    optionIndex++;
                                }
                                if (handicapOption != 2) {
                                    handicapRooks = 0;
                                    optionValues[4] = 0;
                                    handicapKnights = 0;
                                    optionValues[5] = 0;
                                    handicapCannons = 0;
                                    optionValues[6] = 0;
                                }
                                break;
                            case 4:
                                handicapRooks = optionValues[4];
                                break;
                            case 5:
                                handicapKnights = optionValues[5];
                                break;
                            case 6:
                                handicapCannons = optionValues[6];
                                break;
                            default:
                                break;
                            }
                            break;
                        }
                        if (isKeyPressed(16392)) {
                            optionValues[optionIndex] = ++optionValues[optionIndex] % (optionLabels[optionIndex].length - 1);
                            switch (optionIndex) {
                            case 0:
                                firstHandOption = optionValues[0] != 0;
                                break;
                            case 1:
                                pieceSideOption = optionValues[1] != 0;
                                break;
                            case 2:
                                difficulty = optionValues[2];
                                break;
                            case 3:
                                handicapOption = optionValues[3];
                                if (handicapOption == 2) {
                                    optionIndex++;
                                }
                                if (handicapOption != 2) {
                                    handicapRooks = 0;
                                    optionValues[4] = 0;
                                    handicapKnights = 0;
                                    optionValues[5] = 0;
                                    handicapCannons = 0;
                                    optionValues[6] = 0;
                                }
                                break;
                            case 4:
                                handicapRooks = optionValues[4];
                                break;
                            case 5:
                                handicapKnights = optionValues[5];
                                break;
                            case 6:
                                handicapCannons = optionValues[6];
                                break;
                            default:
                                break;
                            }
                            break;
                        }
                        if (isKeyPressed(1048576)) {
                            if (handicapOption == 1) {
                                nineHandicap = true;
                            }
                            else {
                                nineHandicap = false;
                            }
                            if (gameMode == 0) {
                                storeOptions();
                                boardLoaded = true;
                                match = new GameCanvas(this, -1, true, null);
                                match.moveCount = 0;
                                match.savedIndex = selectedItem;
                                setState((byte) 99);
                                break;
                            }
                            selectedItem = -1;
                            match = new GameCanvas(this, -1, true, null);
                            setState((byte) 99);
                            menuOffset = -240;
                            break;
                        }
                        if (isKeyPressed(2097152)) {
                            if (gameMode == 0) {
                                storeOptions();
                                setState((byte) 15);
                                break;
                            }
                            restoreOptions();
                            setState((byte) 3);
                        }
                        break;
                    case 10:
                        if (isKeyPressed(66563)) {
                            modeIndex = ++modeIndex % 2;
                            break;
                        }
                        if (isKeyPressed(1056784)) {
                            if (modeIndex == 1) {
                                match = new GameCanvas(this, -1, true, null);
                                setState((byte) 99);
                                break;
                            }
                            setState((byte) 14);
                            break;
                        }
                        if (isKeyPressed(2097152)) {
                            setState((byte) 3);
                        }
                        break;
                    case 12:
                        if (isKeyPressed(512)) {
                            gameMode = 0;
                            optionIndex = 0;
                            optionValues[0] = firstHandOption ? 1 : 0;
                            optionValues[1] = 0;
                            optionValues[2] = effectsOn ? 0 : 1;
                            difficulty = 0;
                            optionValues[3] = 0;
                            handicapOption = 0;
                            optionValues[4] = 0;
                            setState((byte) 8);
                            break;
                        }
                        if (isKeyPressed(2048)) {
                            boardLoaded = false;
                            puzzleId = selectedItem + roleIndex * 9;
                            match = new GameCanvas(this, puzzleId, false, null);
                            match.moveCount = 0;
                            setState((byte) 99);
                            break;
                        }
                        if (isKeyPressed(2097152)) {
                            setState((byte) 15);
                            break;
                        }
                        if (isKeyPressed(65538)) {
                            dialogPanel.scrollDown();
                            break;
                        }
                        if (isKeyPressed(1025)) {
                            dialogPanel.scrollUp();
                        }
                        break;
                    case 13:
                        handleMapMove();
                        break;
                    case 14:
                        handleStoryInput();
                        break;
                    case 15:
                        handleRoleSelect();
                        break;
                    case 16:
                        handleSoundOption();
                        break;
                    case 17:
                        if (isKeyPressed(4194079) && xiaoheX >= 32) {
                            xiaoheX = 0;
                            liubangX = 0;
                            yujiX = 0;
                            setState((byte) 3);
                        }
                        break;
                    case 19:
                        handleSlotInput();
                        break;
                    case 21:
                        if (isKeyPressed(1056784)) {
                            storyMode = false;
                            startPuzzle(canjuIndex);
                            break;
                        }
                        if (isKeyPressed(2097152)) {
                            setState((byte) 3);
                            break;
                        }
                        if (isKeyPressed(1025)) {
                            if (canjuDrawIndex == 0) {
                                canjuDrawIndex = 0;
                            }
                            else if (canjuIndex > puzzleRows - 1) {
                                canjuDrawIndex = puzzleRows - 1;
                            }
                            else {
                                canjuDrawIndex--;
                            }
                            if (canjuIndex == 0) {
                                canjuIndex = 0;
                            }
                            else {
                                canjuIndex--;
                            }
                            System.out.println("canju_index = " + canjuIndex + " drawCanju_index = " + canjuDrawIndex);
                            break;
                        }
                        if (isKeyPressed(65538)) {
                            if (canjuIndex == puzzleNames.length - 1) {
                                canjuIndex = puzzleNames.length - 1;
                            }
                            else {
                                canjuIndex++;
                            }
                            if (canjuDrawIndex == puzzleRows - 1) {
                                canjuDrawIndex = puzzleRows - 1;
                            }
                            else {
                                canjuDrawIndex++;
                            }
                            System.out.println("canju_index = " + canjuIndex + " drawCanju_index = " + canjuDrawIndex);
                        }
                        break;
                    case 24:
                        if (isKeyPressed(65538)) {
                            continueIndex = 1;
                        }
                        else if (isKeyPressed(1025)) {
                            continueIndex = 0;
                        }
                        if (isKeyPressed(1056784)) {
                            if (continueIndex == 0) {
                                characterIndex = 0;
                                progress = characterIndex;
                                setState((byte) 26);
                                MessageBox.resetScroll();
                                break;
                            }
                            if (loadProgress()) {
                                setState((byte) 26);
                                break;
                            }
                            showSaveMessage = true;
                            break;
                        }
                        if (isKeyPressed(2097152)) {
                            setState((byte) 3);
                        }
                        break;
                    case 25:
                        if (isKeyPressed(4100)) {
                            characterIndex = 0;
                            MessageBox.resetScroll();
                        }
                        else if (isKeyPressed(16392)) {
                            characterIndex = 1;
                            MessageBox.resetScroll();
                        }
                        if (isKeyPressed(1056784)) {
                            progress = characterIndex;
                            setState((byte) 26);
                            break;
                        }
                        if (isKeyPressed(2097152)) {
                            setState((byte) 3);
                        }
                        break;
                    case 31:
                        if (isKeyPressed(1056784)) {
                            appActive = false;
                            if (soundOn) {
                                stopMusic();
                            }
                            midlet.exitApp();
                            break;
                        }
                        if (isKeyPressed(2097152)) {
                            setState((byte) 3);
                            exitBackground = null;
                            exitButtons = null;
                            if (soundOn) {
                                playSound("sound", true, 1);
                            }
                        }
                        break;
                    case 32:
                        if (isKeyPressed(1056784)) {
                            appActive = false;
                            midlet.exitApp();
                            break;
                        }
                        if (isKeyPressed(2097152)) {
                            midlet.exitApp();
                            exitBackground = null;
                            exitButtons = null;
                        }
                        break;
                    case 33:
                        if (isKeyPressed(1056784)) {
                            setState((byte) 32);
                            break;
                        }
                        if (isKeyPressed(2097152)) {
                            if (GameCanvas.showMenu) {
                                System.out.println("\u6682\u505c\u83dc\u5355 ");
                                setState((byte) 99);
                            }
                            else {
                                System.out.println("\u4e3b\u83dc\u5355 ");
                                setState((byte) 3);
                                if (soundOn) {
                                    playSound("sound", true, 1);
                                }
                            }
                            exitBackground = null;
                            exitButtons = null;
                        }
                        break;
                    case 99:
                        match.update();
                        break;
                    case 111:
                        if (isKeyPressed(1056784)) {
                            setState((byte) 3);
                            break;
                        }
                        if (isKeyPressed(2097152)) {
                            GameCanvas.showMenu = true;
                            setState((byte) 99);
                        }
                        break;
                    default:
                        break;
                    }
                }
                // Latch the keys gathered since the last frame
                synchronized (this) {
                    pressedKeys = pendingPressed;
                    releasedKeys = pendingReleased;
                    heldKeys |= pressedKeys;
                    heldKeys &= ~releasedKeys;
                    pendingPressed = 0;
                    pendingReleased = 0;
                }
                if (!paused) {
                    switch (gameState) {
                    case 1:
                        if (logoFrame < 40) {
                            logoFrame++;
                        }
                        break;
                    case 2:
                        logoFrame++;
                        if (logoFrame >= 20) {
                            setState((byte) 11);
                            logoFrame = 0;
                        }
                        break;
                    case 11:
                        logoFrame++;
                        if (logoFrame >= 20) {
                            setState((byte) 16);
                            logoFrame = 0;
                        }
                        break;
                    case 13: {
                        if (nameRevealTop < UiResources.loadImage("mapName").getWidth()) {
                            nameRevealTop += 10;
                        }
                        else if (nameRevealBottom < UiResources.loadImage("mapName").getWidth()) {
                            nameRevealBottom += 10;
                        }
                        if (cursorFrame > 120) {
                            cursorFrame = 0;
                        }
                        mapTargetX = 240 - mapPositions[mapIndex][0] - 120;
                        mapTargetY = 320 - mapPositions[mapIndex][1] - 160;
                        if (mapTargetX > 0) {
                            mapTargetX = 0;
                        }
                        if (mapTargetY > 0) {
                            mapTargetY = 0;
                        }
                        if (mapTargetX - 240 <= -UiResources.loadImage("map").getWidth()) {
                            mapTargetX = -UiResources.loadImage("map").getWidth() + 240;
                        }
                        if (mapTargetY - 320 <= -UiResources.loadImage("map").getHeight()) {
                            mapTargetY = -UiResources.loadImage("map").getHeight() + 320;
                        }
                        if (mapDirty) {
                            if (mapX > mapTargetX) {
                                mapMovingLeft = true;
                            }
                            else if (mapX < mapTargetX) {
                                mapMovingLeft = false;
                            }
                            if (mapY > mapTargetY) {
                                mapMovingUp = true;
                            }
                            else if (mapY < mapTargetY) {
                                mapMovingUp = false;
                            }
                            mapDirty = false;
                        }
                        if (mapMovingLeft) {
                            if (mapX > mapTargetX) {
                                mapX -= 10;
                            }
                            else {
                                arrivedX = true;
                            }
                        }
                        else if (mapX < mapTargetX) {
                            mapX += 10;
                        }
                        else {
                            arrivedX = true;
                        }
                        if (mapMovingUp) {
                            if (mapY > mapTargetY) {
                                mapY -= 10;
                            }
                            else {
                                arrivedY = true;
                            }
                        }
                        else if (mapY < mapTargetY) {
                            mapY += 10;
                        }
                        else {
                            arrivedY = true;
                        }
                        // Move the flag cursor to its resting offset for this spot
                        switch (mapIndex) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                            if (cursorDirty) {
                                if (cursorX < 0) {
                                    cursorMovingLeft = false;
                                }
                                else if (cursorX > 0) {
                                    cursorMovingLeft = true;
                                }
                                if (cursorY < 0) {
                                    cursorMovingUp = false;
                                }
                                else if (cursorY > 0) {
                                    cursorMovingUp = true;
                                }
                                cursorDirty = false;
                            }
                            if (cursorMovingLeft) {
                                if (cursorX > 0) {
                                    cursorX -= 10;
                                }
                                else {
                                    cursorX = 0;
                                }
                            }
                            else if (cursorX < 0) {
                                cursorX += 10;
                            }
                            else {
                                cursorX = 0;
                            }
                            if (cursorMovingUp) {
                                if (cursorY > 0) {
                                    cursorY -= 10;
                                }
                                else {
                                    cursorY = 0;
                                }
                            }
                            else if (cursorY < 0) {
                                cursorY += 10;
                            }
                            else {
                                cursorY = 0;
                            }
                            if (cursorX == 0 && cursorY == 0) {
                                arrived = true;
                            }
                            break;
                        case 4:
                            if (cursorY > -80) {
                                cursorY -= 10;
                            }
                            else if (cursorY < -80) {
                                cursorY += 10;
                            }
                            else {
                                arrived = true;
                            }
                            break;
                        case 6:
                            if (cursorX < 20) {
                                cursorX += 10;
                            }
                            else if (cursorX > 20) {
                                cursorX -= 10;
                            }
                            if (cursorY > -20) {
                                cursorY -= 10;
                            }
                            else if (cursorY < -20) {
                                cursorY += 10;
                            }
                            if (cursorX == 20 && cursorY == -20) {
                                arrived = true;
                            }
                            break;
                        case 7:
                            if (cursorY < 80) {
                                cursorY += 10;
                            }
                            else if (cursorY > 80) {
                                cursorY -= 10;
                            }
                            else {
                                arrived = true;
                            }
                            break;
                        case 8:
                            if (cursorY < 50) {
                                cursorY += 10;
                            }
                            else if (cursorY > 50) {
                                cursorY -= 10;
                            }
                            else {
                                arrived = true;
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    }
                    case 14:
                        switch (introStep) {
                        case 0:
                            if (introSlide < 280) {
                                introSlide += 50;
                                break;
                            }
                            introArrived = true;
                            break;
                        case 1:
                            if (introSlide < 260) {
                                introSlide += 50;
                                break;
                            }
                            introArrived = true;
                            break;
                        case 2:
                            if (introSlide < 250) {
                                introSlide += 50;
                                break;
                            }
                            introArrived = true;
                            break;
                        default:
                            break;
                        }
                        break;
                    case 15:
                        if (roleChanging) {
                            if (portraitSlide > 0) {
                                portraitSlide -= slideSpeed * slideSpeed;
                                break;
                            }
                            shownRole = roleIndex;
                            slideSpeed = 3;
                            portraitSlide = 0;
                            roleChanging = false;
                            break;
                        }
                        if (portraitSlide < 120) {
                            slideSpeed++;
                            portraitSlide += slideSpeed * slideSpeed;
                        }
                        break;
                    case 17:
                        updateCoverAnimation();
                        break;
                    case 99:
                        if (transitionStep < 11 && menuOffset > -240) {
                            menuOffset = -120 - 12 * transitionStep;
                            transitionStep++;
                            break;
                        }
                        transitionStep = 0;
                        break;
                    case 100:
                        running = false;
                        break;
                    default:
                        break;
                    }
                }
                this.repaint();
                this.serviceRepaints();
                if (Runtime.getRuntime().freeMemory() < 307200L) {
                    System.gc();
                }
                frameEnd = System.currentTimeMillis();
                if (frameStart + 80L > frameEnd) {
                    Thread.sleep(frameStart + 80L - frameEnd);
                }
            }
            catch (InterruptedException ex) {
                UiResources.logError(ex);
            }
        }
        UiResources.clearImageCache();
        Tmpmidlet.delayedDestroy();
    }

    public final void restoreOptions() {
        firstHandOption = pendingOptions[0] == 1;
        handicapOption = pendingOptions[1];
        effectsOn = pendingOptions[2] == 0;
        difficulty = pendingOptions[3];
        handicapRooks = pendingOptions[5];
        handicapKnights = pendingOptions[6];
        handicapCannons = pendingOptions[7];
    }

    private void storeOptions() {
        int[] options = new int[4];
        options[0] = firstHandOption ? 1 : 0;
        options[1] = handicapOption;
        options[2] = difficulty;
        GameData.saveOptions(options);
    }

    protected final synchronized void keyPressed(int keyCode) {
        pendingPressed |= UiResources.keyToMask(keyCode);
    }

    protected final synchronized void keyReleased(int keyCode) {
        pendingReleased |= UiResources.keyToMask(keyCode);
    }

    public final boolean isKeyPressed(int mask) {
        if ((pressedKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    protected final void pointerPressed(int pointerX, int pointerY) {
        this.pointerX = pointerX;
        this.pointerY = pointerY;
    }

    protected final void pointerReleased(int pointerX, int pointerY) {
        this.pointerX = pointerX;
        this.pointerY = pointerY;
        pointerArmed = true;
    }

    private static Image loadImage(String name) {
        return UiResources.loadImage(name);
    }

    protected final void hideNotify() {
        pausedState = gameState;
        if (soundOn) {
            stopMusic();
        }
        paused = true;
    }

    protected final void showNotify() {
        if (gameState != homeState) {
            gameState = pausedState;
            if (pausedState == 99) {
                GameCanvas.showMenu = true;
            }
        }
    }

    public final void playSound(String name, boolean loop, int type) {
        // Do nothing while music is already playing
        if (soundOn && !(player != null && player.getState() == Player.STARTED)) {
            if (!currentTrack.equals(name)) {
                stopMusic();
                loadMusic(name, loop, 1);
                try {
                    if (player != null) {
                        player.realize();
                        player.prefetch();
                        player.start();
                    }
                }
                catch (Exception ex) {
                    System.out.println("\u51fa\u9519\u7684\u97f3\u4e50\u662f" + name);
                    ex.printStackTrace();
                }
            }
        }
    }

    private void loadMusic(String name, boolean loop, int type) {
        try {
            InputStream resourceAsStream = this.getClass().getResourceAsStream("/" + name + ".mid");
            if (resourceAsStream != null) {
                player = Manager.createPlayer(resourceAsStream, mimeTypes[type]);
                player.realize();
                if (loop) {
                    player.setLoopCount(-1);
                }
            }
            System.gc();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void stopMusic() {
        try {
            if (player != null) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
                currentTrack = "";
                System.gc();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void drawDialog(Graphics graphics) {
        if (!dialogActive) {
            return;
        }
        MessageBox.drawPage(graphics, dialogLines[dialogId], 14269306, 0, 240 - UiResources.bigFont.charWidth('\u54c8') * (dialogColumns - 2) >> 1,
                (42 - (UiResources.lineHeight << 1) >> 1) + 320 - 55, UiResources.bigFont.charWidth('\u54c8') * dialogColumns, UiResources.lineHeight << 1);
        String speaker = "";
        switch (MessageBox.getColorCode()) {
        case 0:
            speaker = " \u7075\u7476";
            break;
        case 1:
            speaker = "\u5b81\u7434";
            break;
        case 2:
            speaker = " \u859b\u5b9d\u9497";
            break;
        case 3:
            speaker = " \u8d3e\u6bcd";
            break;
        case 4:
            speaker = " \u7199\u51e4";
            break;
        case 5:
            speaker = " \u88ad\u4eba";
            break;
        case 6:
            speaker = " \u58eb\u5175 ";
            break;
        case 7:
            speaker = " \u52a0\u767e\u5217";
            break;
        case 13:
            speaker = " \u66fc\u8499";
            break;
        case 17:
            speaker = " \u5730\u72f1\u72ac";
            break;
        case 22:
            speaker = null;
            break;
        default:
            break;
        }
        switch (MessageBox.getColorCode()) {
        case 0:
        case 1:
            drawOpponentPortrait(graphics, MessageBox.getColorCode());
            break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 7:
        case 8:
            drawOpponentPortrait(graphics, MessageBox.getColorCode());
            break;
        case 13:
        case 17:
            drawOpponentPortrait(graphics, MessageBox.getColorCode());
            break;
        default:
            break;
        }
        if (speaker != null) {
            // Outlined name: black shadow on four sides, white on top
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.drawString(speaker, 11, 275, 0);
            graphics.drawString(speaker, 9, 275, 0);
            graphics.drawString(speaker, 10, 276, 0);
            graphics.drawString(speaker, 10, 274, 0);
            graphics.setColor(16777215);
            graphics.drawString(speaker, 10, 275, 0);
        }
        if (isKeyPressed(1056784)) {
            if (!MessageBox.isPageDone()) {
                MessageBox.nextPage();
                return;
            }
            dialogPage++;
            if (!MessageBox.nextPage()) {
                dialogActive = false;
                MessageBox.resetAll(false);
                System.out.println("Daloging = " + dialogId);
                switch (dialogId) {
                case 13:
                case 33:
                case 48:
                case 61:
                case 81:
                case 94:
                case 108:
                case 122:
                case 134:
                case 145:
                case 155:
                case 171:
                case 175:
                    stopMusic();
                    startPuzzle(progress);
                    leftSide = stagePairs[progress << 1];
                    rightSide = stagePairs[(progress << 1) + 1];
                    heroDuelMode = false;
                    break;
                case 15:
                    sleepMillis(200);
                    break;
                case 16:
                case 17:
                    sleepMillis(200);
                    break;
                case 24:
                case 35:
                case 53:
                case 71:
                case 87:
                case 98:
                case 125:
                case 139:
                case 149:
                case 165:
                    showDialog(13);
                    setState((byte) 28);
                    break;
                case 113:
                case 176:
                    setState((byte) 3);
                    break;
                default:
                    break;
                }
                if (MessageBox.hasNextDialog()) {
                    showDialog(++dialogId);
                }
                return;
            }
        }
        else if (isKeyPressed(2097152) && dialogId != 15) {
            setState((byte) 3);
        }
    }

    public static void showDialog(int dialog) {
        if (!dialogActive) {
            dialogPage = 0;
            dialogId = dialog;
            dialogActive = true;
            MessageBox.resetAll(false);
        }
    }

    private static void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    private static void drawOpponentPortrait(Graphics graphics, int opponent) {
        switch (opponent) {
        case 0:
            drawClippedImage(graphics, UiResources.loadImage("hanxin"), 240 - UiResources.loadImage("hanxin").getWidth(), 244 - UiResources.loadImage("hanxin").getHeight(), 263, 408, 0, 0);
            return;
        case 1:
            drawClippedImage(graphics, UiResources.loadImage("xiangyu"), 240 - UiResources.loadImage("xiangyu").getWidth(), 244 - UiResources.loadImage("xiangyu").getHeight(), 361, 395, 0, 0);
            return;
        case 2:
            drawClippedImage(graphics, UiResources.loadImage("yuji"), 240 - UiResources.loadImage("yuji").getWidth(), 244 - UiResources.loadImage("yuji").getHeight(), 308, 424, 0, 0);
            return;
        case 3:
            drawClippedImage(graphics, UiResources.loadImage("xiaohe"), 240 - UiResources.loadImage("xiaohe").getWidth(), 244 - UiResources.loadImage("xiaohe").getHeight(), 263, 396, 0, 0);
            return;
        case 4:
            drawClippedImage(graphics, UiResources.loadImage("xiangzhuang"), 240 - UiResources.loadImage("xiangzhuang").getWidth(),
                    244 - UiResources.loadImage("xiangzhuang").getHeight(), 266, 392, 0, 0);
            return;
        case 5:
            drawClippedImage(graphics, UiResources.loadImage("liubang"), 240 - UiResources.loadImage("liubang").getWidth(), 244 - UiResources.loadImage("liubang").getHeight(), 275, 399, 0, 0);
            break;
        default:
            break;
        }
    }

    private void drawChapterEnd(Graphics graphics) {
        drawClippedImage(graphics, UiResources.loadImage("logo0"), 0, 0, 360, 640, 0, 0);
        drawBackdropTiles(graphics, 0, 240, 240, 80);
        graphics.drawImage(UiResources.loadImage("kuang"), 240 - UiResources.loadImage("kuang").getWidth(), 320 - UiResources.loadImage("kuang").getHeight(), 0);
        UiResources.drawImageRegion(graphics, UiResources.loadImage("pause"), 0, 13, 25, 13, 0, 203, 303);
        graphics.drawImage(UiResources.loadImage("kuang"), 0, 320 - UiResources.loadImage("kuang").getHeight(), 0);
        UiResources.drawImageRegion(graphics, UiResources.loadImage("pause"), 0, 0, 25, 13, 0, 12, 303);
        drawDialog(graphics);
        System.out.println("a = " + dialogActive + "," + dialogId);
        if (isKeyPressed(1056784)) {
            if (dialogId == 14) {
                dialogActive = false;
                showDialog(15);
            }
            else if (dialogId == 15) {
                setState((byte) 26);
                MessageBox.resetAll(false);
                dialogActive = false;
                progress += 2;
                canjuUnlocked[progress - 1] = canjuUnlocked[progress] = 1;
                int unlockedCount = 0;
                for (int i = 0; i < 12 && canjuUnlocked[i] != 0; i++) {
                    unlockedCount++;
                }
                // Once the first twelve are open, unlock every puzzle
                if (unlockedCount == 12) {
                    for (int i = 0; i < canjuUnlocked.length; i++) {
                        canjuUnlocked[i] = 1;
                    }
                }
                saveProgress();
            }
        }
        if (isKeyPressed(2097152) && dialogId == 15) {
            setState((byte) 26);
            MessageBox.resetAll(false);
            dialogActive = false;
            progress += 2;
            canjuUnlocked[progress - 1] = canjuUnlocked[progress] = 1;
            saveProgress();
        }
    }

    private void saveProgress() {
        byte[] data = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(characterIndex);
            out.writeInt(progress);
            for (int i = 0; i < canjuUnlocked.length; i++) {
                out.writeInt(canjuUnlocked[i]);
            }
            data = bytes.toByteArray();
            bytes.close();
            out.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            RecordStore records = RecordStore.openRecordStore("xiangqi", true);
            if (records.getNumRecords() > 0) {
                records.setRecord(1, data, 0, data.length);
                records.closeRecordStore();
                return;
            }
            records.addRecord(data, 0, data.length);
            records.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean loadProgress() {
        try {
            RecordStore records = RecordStore.openRecordStore("xiangqi", true);
            if (records.getNumRecords() > 0) {
                byte[] record = records.getRecord(1);
                records.closeRecordStore();
                ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(bytes);
                characterIndex = in.readInt();
                progress = in.readInt();
                for (int i = 0; i < canjuUnlocked.length; i++) {
                    canjuUnlocked[i] = in.readInt();
                }
                in.close();
                return true;
            }
            records.closeRecordStore();
            return false;
        }
        catch (Exception ex) {
            return false;
        }
    }

    private static void drawBackdropTiles(Graphics graphics, int x, int y, int width, int height) {
        for (int i = 0; i < 4; i++) {
            drawClippedImage(graphics, UiResources.loadImage("menukuang2"), 0 + (i + 1) * 40, 240, 40, 40, 40, 0);
            drawClippedImage(graphics, UiResources.loadImage("menukuang2"), 0 + (i + 1) * 40, 280, 40, 40, 40, 80);
            drawClippedImage(graphics, UiResources.loadImage("menukuang2"), 0 + i * 40 + 40, 280, 40, 0, 40, 40);
            if (i + 1 >= 4) {
                drawClippedImage(graphics, UiResources.loadImage("menukuang2"), 200, 280, 0, 0, 40, 40);
            }
        }
        drawClippedImage(graphics, UiResources.loadImage("menukuang2"), 0, 240, 40, 40, 0, 0);
        drawClippedImage(graphics, UiResources.loadImage("menukuang2"), 200, 240, 40, 40, 80, 0);
        drawClippedImage(graphics, UiResources.loadImage("menukuang2"), 200, 280, 40, 40, 80, 80);
        drawClippedImage(graphics, UiResources.loadImage("menukuang2"), 0, 280, 40, 40, 0, 80);
    }

    private static void drawExitPageOne(Graphics graphics) {
        try {
            if (exitBackground == null) {
                exitBackground = Image.createImage("/last.png");
            }
            if (exitButtons == null) {
                exitButtons = Image.createImage("/more.png");
            }
        }
        catch (Exception ex) {
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(exitBackground, 0, 0, 0);
        graphics.setClip(screenWidth / 2 - 40, screenHeight / 2, 80, 48);
        graphics.drawImage(exitButtons, screenWidth / 2 - 40 - 54, screenHeight / 2 - 36, 0);
        graphics.setClip(0, screenHeight - 14, 24, 12);
        graphics.drawImage(exitButtons, 0, screenHeight - 14 - 90, 0);
        graphics.setClip(screenWidth - 24, screenHeight - 14, 24, 12);
        graphics.drawImage(exitButtons, screenWidth - 24 - 48, screenHeight - 14 - 90, 0);
    }

    private static void drawExitPageTwo(Graphics graphics) {
        try {
            if (exitBackground == null) {
                exitBackground = Image.createImage("/last.png");
            }
            if (exitButtons == null) {
                exitButtons = Image.createImage("/more.png");
            }
        }
        catch (Exception ex) {
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(exitBackground, 0, 0, 0);
        graphics.setClip(screenWidth / 2 - 40, screenHeight / 2, 80, 12);
        graphics.drawImage(exitButtons, screenWidth / 2 - 40 - 54, screenHeight / 2 - 18, 0);
        graphics.setClip(0, screenHeight - 14, 12, 12);
        graphics.drawImage(exitButtons, -72, screenHeight - 14 - 90, 0);
        graphics.setClip(screenWidth - 12, screenHeight - 14, 12, 12);
        graphics.drawImage(exitButtons, screenWidth - 12 - 84, screenHeight - 14 - 90, 0);
    }

    private static void drawExitPageThree(Graphics graphics) {
        try {
            if (exitBackground == null) {
                exitBackground = Image.createImage("/last.png");
            }
            if (exitButtons == null) {
                exitButtons = Image.createImage("/more.png");
            }
        }
        catch (Exception ex) {
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(exitBackground, 0, 0, 0);
        graphics.setClip(screenWidth / 2 - 100, screenHeight / 2, 200, 12);
        graphics.drawImage(exitButtons, screenWidth / 2 - 100, screenHeight / 2, 0);
        graphics.setClip(0, screenHeight - 14, 24, 12);
        graphics.drawImage(exitButtons, 0, screenHeight - 14 - 90, 0);
        graphics.setClip(screenWidth - 24, screenHeight - 14, 24, 12);
        graphics.drawImage(exitButtons, screenWidth - 24 - 24, screenHeight - 14 - 90, 0);
    }
}
