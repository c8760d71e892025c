/*
 * Runs a three-stage puzzle game on a 128 × 128 full-screen canvas: a spot-the-difference picture,
 * a board where two numbers must multiply to a target, and a grid where the piece matching a
 * sample must be picked, all reached from a seven-slot stage select. The constructor starts a game
 * thread whose loop takes at least 50 ms per frame; keyPressed only records the key in static
 * fields, and run passes it to updateState, which calls the handle…Key method for the current
 * screenState, then runs the stage clock and asks for a synchronous repaint. paint switches on the
 * same screenState to a draw… method, drawing the play area shifted by (24, 40) under a large
 * frame image. Each stage has a load… method that builds its images and a free… method that drops
 * them, and every stage exit returns to stage select through loadMainImages. Best scores and
 * unlock flags are written to and read back from a record store named SAVE.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Almost all state lives in fields shared by the game thread (run and the key handlers) and the UI
 * thread (paint, keyPressed); many are static, so every instance shares them.
 */
public class OceanGame extends FullCanvas implements Runnable, CommandListener {

	public static String VERSION = "1.0";
	// 游戏名
	public static String GAME_NAME = "Ocean";

	// 主菜单选项
	public String[] MAIN_MENU = { "新的游戏", "读取进度", "游戏帮助", "游戏排行", "游戏设置", "退出游戏" };

	// 暂停选项
	public String[] PAUSE_MENU = { "继续游戏", "回主界面", "游戏帮助", "游戏设置", "退出游戏" };

	// 暂停(存储进度)
	public String[] STORAGE_MENU = { "存储游戏", "继续游戏" };

	// 帮助
	public String[] HELP_TEXTS = {

			"       【游戏简介】\n示例工作室举行[让手机动起来]竞技大会，挑战的项目都是可以把手机转动起来玩的游戏，每个关卡都有关主把守，只有达到关主的要求才可以开启隐藏的关卡。去追求最高的荣誉吧。",

			"       【游戏规则】\n每个关卡都有不同的游戏规则，各自的关主会以滚动文字的方法来做解释，请仔细查看。",

			"       【操作方法】\n左软按键调出系统菜单，5键确认。右软按键返回。",

			"       【关于发行】\n示例传媒代理发行\n发行网站：\nmbox.publisher.example\nTel:000-00000000 \nEMAIL:support@publisher.example \n开发商: 示例工作室\nwww.studio.example" };

	/**
	 * Lines of the current help page as built by wrapText; drawHelpPage shows up to eight of them,
	 * starting at helpStartLine.
	 */
	public String[] helpLines = new String[0];
	/**
	 * Index into HELP_TEXTS, 0 to 3; handleHelpKey wraps it in both directions, and it also sets
	 * where the help scrollbar thumb is drawn.
	 */
	public int helpPage;

	/**
	 * First help line on screen; it is only ever 0 or 8, and 8 only on pages 0 and 3.
	 */
	public int helpStartLine;

	/**
	 * Handshake between paint and run: paint sets it to true, run clears it when a frame starts.
	 * Starting at true lets the first frame run before any paint has happened.
	 */
	public boolean framePainted = true;

	/**
	 * Frame of the flash strip on the title, counted up to 4; once it passes 3 the title switches
	 * to the two alternating text images.
	 */
	public static int titleFrame = 0;
	public static byte[] screenBuffer = new byte[5120];

	public static int spareTicks = 0;
	public static Image titleImage;
	public static Image titleText1Image;
	public static Image titleText2Image;
	public static Image titleText3Image;
	public static Image overlayImage;
	public static Image flashImage;
	public static Image splashImage;
	public static Image monternetImage;
	public static Image frameBigImage;
	public static Image stageIconImage;
	public static Image handImage;
	public static Image tileImage;
	public static Image backImage;
	public static Image panelImage;

	/**
	 * Only column 2 of each row is loaded and drawn, one portrait for each playable stage.
	 */
	public static Image[][] bossImages = new Image[3][3];
	public static Image[] hideImages = new Image[2];
	/**
	 * Index 0 is the unchanged picture of a difference level and index 6 the copy with five
	 * patches pasted in; indexes 1 to 5 hold the patches only while loadDsStage builds index 6.
	 */
	public static Image[] stageImages = new Image[7];
	/**
	 * Element 0 wraps stageImages[0] and element 1 wraps stageImages[6] with the random transition
	 * value; setupTransition rebuilds both for every level and every restart.
	 */
	public static RotatingImage[] sprites = new RotatingImage[2];
	public static Image lifeIconImage;
	public static Image cursorImage;
	public Image[] digitImages = new Image[10];
	public Image clockImage;
	public Image crossImage;
	public Image circleImage;
	/**
	 * Indexes 0 to 7 hold the 20 × 20 number images of the multiply board and index 8 the 40 × 20
	 * target, all rebuilt by generateNumbers.
	 */
	public Image[] numberImages = new Image[10];
	public RotatingImage[] numberSprites = new RotatingImage[10];
	/**
	 * The nine 30 × 30 tiles cut from one strip image of the matching stage, kept in strip order,
	 * so tile index a is the a-th picture of the strip.
	 */
	public Image[] pieceImages = new Image[9];
	public RotatingImage[] pieceSprites = new RotatingImage[9];

	public Image rightImage;
	public Image wrongImage;

	public Image staffFrameImage;

	public boolean pendingFlag = false;
	public boolean unusedFlag = false;

	public int markFlag = 0;

	public int tickCounter = 0;
	/**
	 * Chooses both the draw path in paint and the key handler in updateState: 0 title, 1 stage
	 * select, 2 multiply, 3 difference, 4 matching, 5 ending, 6 pause menu, 7 loading, 8 blocked,
	 * 20 and 100 splash, 102 help, 103 delete record, 110 game over.
	 */
	public static int screenState;
	/**
	 * Screen that help goes back to on key -7; set to the title or to the paused screen when help
	 * is opened.
	 */
	public static int returnState;
	/**
	 * Screen the pause menu returns to; run stores it when it forces the menu open, and the stage
	 * handlers set it before switching to state 6 themselves.
	 */
	public int lastState;

	/**
	 * Set by keyPressed and consumed by run once per frame; in the difference search it stays set
	 * while the key is down, so a held arrow repeats every frame.
	 */
	public static boolean keyHeld = false;
	/**
	 * The stage draw methods repaint their play field only while this is true, and run sets it
	 * after every key, so a stage screen changes only after input; the HUD is drawn on each call.
	 */
	public static boolean needsRedraw = true;
	/**
	 * Code of the last press, or -1 when none is pending; handlers set it back to -1 after acting,
	 * so one press acts only once.
	 */
	public static int lastKey = -1;
	public final byte versionCode = 0X33;

	/**
	 * paint selects smallFont at the start of every frame; wrapText measures with its own bold
	 * small font instead.
	 */
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static int angle90 = 0x5A;
	public static int angle180 = 0xB4;
	public static int angle270 = 0x10E;
	public static int flagBit13 = 1 << 13;
	public static int flagBit14 = 1 << 14;

	/**
	 * Runs run(); the constructor starts it only after screenState and frameDelay have been set.
	 */
	private Thread gameThread;
	/**
	 * Shortest frame length in milliseconds; run sets it back to 50 on every frame and yields
	 * until that much time has passed.
	 */
	public static int frameDelay;
	/**
	 * Fixed at 128 by the constructor, not read from the canvas, and used by the help and splash
	 * screens.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Index into MAIN_MENU for the label drawn in state 104.
	 */
	public static int menuIndex;
	public static Random random;
	public String separator = " ";
	public byte[] stepSizes = { 1, 1 };
	public static int savedProgress = 0;
	public static int totalScore = 0;
	/**
	 * Set when a stage is cleared: index 0 by the difference stage, 1 by multiply, 2 by matching;
	 * run sets 3 once the first three are all set. Stage select reads the lock of slot n from
	 * index n / 2.
	 */
	public static boolean[] stageUnlocked = new boolean[4];
	public boolean stopRequested = false;
	public int subMenu = 0;
	public int menuSel = 0;
	public int mode = 0;
	public final String[] titleItems = { "开始游戏", "消除记录", "游戏帮助", "退出游戏" };
	/**
	 * Title menu choice, 0 to 3, wrapping at both ends.
	 */
	public static int titleSel = 0;
	public static boolean[] stageDone = { false, false, false, false };
	/**
	 * Index of the first character shown by scrollText.
	 */
	public static int scrollOffset = 0;
	/**
	 * Pixel shift of the scrolling story text; it is reset to -20 on every slot change, so a new
	 * story starts 20 px further right.
	 */
	public static int scrollX = -20;
	/**
	 * Shared counter: drawTitleScreen uses it to time the title animation and drawBlink moves it
	 * between 0 and 10, so each screen starts from whatever value the other left.
	 */
	public static int animFrame = 0;
	public static int animDir = 1;
	public static int bossFrame = 0;
	/**
	 * Stage-select slot, 0 to 6, indexing stageButtonPos: 0, 3 and 4 start the playable stages, 1,
	 * 2 and 5 open endings, and 6 is the final slot.
	 */
	public static int selectedStage = 0;
	public final byte menuItem6 = 6;
	public final byte menuItem5 = 5;
	public final byte menuItem4 = 4;
	public final byte menuItem2 = 2;
	public final byte menuItem3 = 3;
	public final byte menuItem1 = 1;
	public final byte menuItem0 = 0;
	public final int colorSeed = 143891;

	/**
	 * Top-left corners of the seven stage icons: slots pair up in rows at y 82, 54 and 27, and
	 * slot 6 is alone at the top, so a higher slot number sits higher on screen except within a
	 * row.
	 */
	public final int[][] stageButtonPos = { { 2, 82 }, { 32, 82 }, { 2, 54 },
			{ 32, 54 }, { 2, 27 }, { 32, 27 }, { 18, 2 } };

	public int[] stageCounts = new int[4];
	/**
	 * Hand drawn over the chosen icon, 15 px right and 12 px down from its corner; run recomputes
	 * both values on every frame in state 1.
	 */
	public int handX = stageButtonPos[selectedStage][0] + 15;
	public int handY = stageButtonPos[selectedStage][1] + 12;

	/**
	 * Indexed by the remapped slot: 0 to 2 for the three stages, 3 for a locked slot, 4 for the
	 * final one.
	 */
	public static final String[] stageNames = { "菲菲", "小帅", "尼欧", "隐藏", "荣誉" };
	/**
	 * Captions for unlocked slots 1, 2, 5 and 6 through index slot / 2, which gives 0, 1, 2 and 3.
	 */
	public static final String[] endingLines = { "游戏的美术设计。", "企划协力和特别感谢。", "游戏的制作人和程序员。", "最终的荣誉，您的通关分数" };
	/**
	 * Story scrolled along the bottom bar of stage select, indexed in the same way as stageNames.
	 */
	public static final String[] storyTexts = {
			"你好啊，我是菲菲，我可是女孩子哦，玩我的找茬游戏吧，先看清楚第一张图片，然后在限制的时间内在第二张图片中找出和第一张五个不同的地方，如果找错一次就会扣除一定的时间。按* 键可以查看原图，但是会扣除一定的时间，考验时间和眼力的游戏，请努力吧。     ",
			"您好，这里是帅哥我的地盘，选择两个数字，保证他们相乘的积是下面的数字就可以了。你有五次犯错的机会。教育就到这里了。      ",
			"嗨，我是尼欧，欢迎你来到我驻守的关卡，你所要做的就是在一定的时间内用响应的数字键选择你认为和右边一样的图片，你会得到我给你的五瓶养乐多，失败的时候可以用他们来鼓劲，但是只有五瓶，所以要好好珍惜哦。那么就出发吧!!!      ",
			"隐藏中，只有打倒相应的关卡才可以选择哦。     ", "这是你的最终荣誉。" };

	public static final int[] puzzleSeeds = { 3981, 4707, 3072, 4974, 3544,
			3831, 3194, 4877, 4877, 3848, 2916, 3434 };
	public static final int[] puzzleOffsets = { 0, 0, 2325, 2325 };
	public static int ticks = 0;

	/**
	 * Best score of the difference stage; it is raised from stageScore whenever that stage is left
	 * and saved as record 4.
	 */
	public static int dsTopScore = 0;
	/**
	 * Cells on the multiply board; mulCells has one more row, at index cellCount, for the target.
	 */
	public final int cellCount = 8;
	public final int wrongLimit = 3;
	public final int bonusStep = 2;

	public int dsState = 0;
	public int waitTicks = 0;
	public int levelIndex = 0;
	public boolean horizontalNum = false;
	public boolean verticalNum = true;
	/**
	 * Pointer of the difference stage in picture coordinates; loadDsStage puts it at (50, 50), and
	 * the moves in handleDsKey then keep it between 5 and 100.
	 */
	public int cursorX = getWidth() / 2;
	public int cursorY = getHeight() / 2;
	public int moveStep = 5;
	public int transition = 0;
	public boolean matchFound = false;
	/**
	 * One flag per difference of the current level; setupTransition clears all five.
	 */
	public boolean[] pieceFound = new boolean[5];
	public boolean allFound = false;

	/**
	 * Working copy of the five difference rectangles for levelIndex; setupTransition rewrites it
	 * into the coordinates of the turned picture.
	 */
	public int[] pieceX = new int[5];
	public int[] pieceY = new int[5];
	public int[] pieceW = new int[5];
	public int[] pieceH = new int[5];
	public int[] pieceOffX = new int[5];
	public int[] pieceOffY = new int[5];
	/**
	 * Tables for the twelve difference levels, five entries each: pieceXs and pieceYs place each
	 * patch on the picture, pieceWs and pieceHs size it, and pieceOffXs and pieceOffYs locate it
	 * in the map image below the 102-px original.
	 */
	public final int[][] pieceXs = {
			{ 8, 43, 22, 69, 30 },
			{ 0, 46, 25, 56, 79 },
			{ 44, 59, 31, 6, 44 },
			{ 78, 47, 77, 15, 9 },
			{ 42, 37, 38, 29, 0 },
			{ 32, 64, 85, 71, 26 },
			{ 33, 0, 37, 80, 13 },
			{ 18, 24, 9, 48, 75 },
			{ 64, 87, 15, 8, 8 },
			{ 0, 67, 23, 28, 50 },
			{ 38, 33, 72, 52, 75 },
			{ 0, 0, 77, 37, 72 }
	};

	public final int[][] pieceYs = { { 8, 21, 38, 76, 59 },
			{ 0, 23, 64, 75, 82 }, { 37, 67, 39, 33, 57 },
			{ 34, 63, 53, 25, 50 }, { 4, 56, 73, 21, 12 },
			{ 33, 77, 55, 27, 51 }, { 18, 64, 70, 51, 84 },
			{ 0, 51, 79, 82, 76 }, { 41, 68, 34, 0, 56 },
			{ 0, 75, 24, 42, 44 }, { 18, 36, 22, 76, 85 },
			{ 0, 41, 38, 75, 79 } };

	public final int[][] pieceWs = { { 17, 17, 17, 17, 17 },
			{ 21, 21, 21, 21, 21 }, { 17, 17, 17, 17, 17 },
			{ 17, 17, 17, 17, 17 }, { 17, 17, 17, 17, 17 },
			{ 17, 17, 17, 17, 17 }, { 18, 18, 18, 18, 18 },
			{ 17, 17, 17, 17, 17 }, { 15, 15, 15, 15, 15 },
			{ 15, 15, 15, 15, 15 }, { 17, 17, 17, 17, 17 },
			{ 17, 17, 17, 17, 17 } };

	public final int[][] pieceHs = { { 17, 17, 17, 17, 17 },
			{ 21, 21, 21, 21, 21 }, { 17, 17, 17, 17, 17 },
			{ 17, 17, 17, 17, 17 }, { 17, 17, 17, 17, 17 },
			{ 17, 17, 17, 17, 17 }, { 18, 18, 18, 18, 18 },
			{ 17, 17, 17, 17, 17 }, { 15, 15, 15, 15, 15 },
			{ 15, 15, 15, 15, 15 }, { 17, 17, 17, 17, 17 },
			{ 17, 17, 17, 17, 17 } };

	public final int[][] pieceOffXs = { { 0, 19, 38, 57, 76 },
			{ 0, 23, 46, 69, 92 }, { 0, 19, 38, 57, 76 },
			{ 0, 19, 38, 57, 76 }, { 0, 19, 38, 57, 76 },
			{ 0, 19, 38, 57, 76 }, { 0, 20, 40, 60, 80 },
			{ 0, 19, 38, 57, 76 }, { 0, 15, 30, 45, 60 },
			{ 0, 16, 32, 48, 64 },
			{ 1, 19, 37, 55, 73 },
			{ 1, 19, 37, 55, 73 } };

	public final int[][] pieceOffYs = { { 102, 102, 102, 102, 102 },
			{ 109, 109, 109, 109, 109 }, { 104, 104, 104, 104, 104 },
			{ 104, 104, 104, 104, 104 }, { 104, 104, 104, 104, 104 },
			{ 112, 112, 112, 112, 112 }, { 105, 105, 105, 105, 105 },
			{ 104, 104, 104, 104, 104 }, { 99, 99, 99, 99, 99 },
			{ 100, 100, 100, 100, 100 }, { 103, 103, 103, 103, 103 },
			{ 103, 103, 103, 103, 103 } };
	public static int spareIdx = 0;
	public static int mulTopScore = 0;
	public int mulState = 0;
	public int mulSolved = 0;
	public int mulProduct = 0;
	/**
	 * Column 0 holds a cell's number and column 1 the value passed to its RotatingImage; row
	 * cellCount holds the target product.
	 */
	public int[][] mulCells = new int[cellCount + 1][2];
	public boolean showingRight = false;
	public int mulChoice = 0;
	public int mulChosen = -1;
	/**
	 * Board cells in two rows of four, 26 px apart, so cell i is in row i / 4 and column i % 4,
	 * which the ±4 and ±1 moves in handleMulKey depend on.
	 */
	public final int[][] mulPositions = { { 4, 11 }, { 30, 11 }, { 56, 11 },
			{ 82, 11 }, { 4, 41 }, { 30, 41 }, { 56, 41 }, { 82, 41 } };

	public static int spareA = 0;
	public static int nmTopScore = 0;
	public int nmState = 0;
	public boolean nmRightFlag = false;
	public int nmStreak = 0;
	public int nmRound = 0;
	public int nmTarget = 0;
	public int nmRightPos = 0;
	/**
	 * A permutation of 0 to 8: tile c is drawn on cell nmOrder[c].
	 */
	public int[] nmOrder = new int[9];
	/**
	 * 3 × 3 grid of 32-px cells in row-major order, so digit key n picks cell n − 1.
	 */
	public final int[][] nmPositions = { { 0, 7 }, { 32, 7 }, { 64, 7 },
			{ 0, 39 }, { 32, 39 }, { 64, 39 }, { 0, 71 }, { 32, 71 },
			{ 64, 71 } };
	public int nmCursor = 4;

	public int nmPick = -1;
	public static int selectedEnding = 0;
	public int endingState = 0;

	public String[] endingTexts = {
			"喜欢笑，喜欢帅哥（我是女生），喜欢小动物，喜欢损人尤其是青蛙（不共戴天）。",
			"喜欢足球，也喜欢思考。常常拿球思考如何带球过人，想通后，发现球已不在脚下",
			"爱好是上班迟到，以及喝<养乐多>，另外是XJAPAN的歌迷。。。",

	};

	/**
	 * A wrong answer or a timeout takes one; a stage fails when it drops below 0, so starting from
	 * 5 the sixth loss ends it.
	 */
	public int lives = 5;
	/**
	 * Frames since timeLeft last dropped; tickTimer resets it.
	 */
	public int timerTicks = 0;
	/**
	 * Clock shown in the HUD, 0 to 99; stageBonus also adds it to 100, so faster answers score
	 * more.
	 */
	public int timeLeft = 99;
	public boolean timeUp = false;
	public boolean stageFailed = false;
	public boolean stageCleared = false;
	public boolean timerRunning = false;
	/**
	 * Score of the current run; loadMainImages sets it to 0, and each stage exit compares it with
	 * that stage's best.
	 */
	public static int stageScore;
	public int spareState = 0;
	public int stateOne = 1;

	public int stateTwo = 2;

	public int stateThree = 3;

	public boolean newStage = true;
	public boolean newRound = true;
	public int frameCounter;
	public int speedA = 20;
	public int speedB = 250;
	public int spareAf = 0;
	public int lastMode = 1;
	public int prevMode = 0;
	public static byte[] flagBytes = new byte[4];
	public static int pendingKey = -1;
	public static int factor = 1;
	public static int[] scoreList = new int[0];
	public int[] hits = new int[10];
	public boolean pendingDraw = false;
	public Command okCommand = new Command("确定", Command.OK, 0);
	public Command backCommand = new Command("返回", Command.BACK, 0);
	public boolean resetFlag = false;
	public static int extraWait = 0;

	/**
	 * Only the splash and frame images load here; the rest load when their screen is entered. The
	 * thread starts last, so its first frame sees state 20 and a 50 ms delay.
	 */
	public OceanGame() {
		screenWidth = 128;
		screenHeight = 128;
		random = new Random();
		monternetImage = loadImage("/monternet.png");
		frameBigImage = loadImage("/bigframe.png");
		screenState = 20;
		frameDelay = 50;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Draws one frame for screenState. All states except the splash states 20 and 100 are drawn
	 * shifted by (24, 40) into the play window; afterwards every state except 0, 7, 20 and 100
	 * gets frameBigImage drawn on top at the origin. Setting framePainted at the end lets run
	 * start the next frame.
	 */
	protected void paint(Graphics g) {
		// resetFlag is only acted on here, inside a paint, and switches to the blocked-network
		// screen, whose next key stops the game.
		if (resetFlag) {
			screenState = 8;
			resetFlag = false;
		}
		g.setFont(smallFont);
		g.setColor(0xffffff);
		// 游戏区域相对外框的偏移
		if (screenState != 20 && screenState != 100) {
			g.translate(24, 40);
		}
		switch (screenState) {
		case 0:
			drawTitleScreen(g);
			break;
		case 1:
			drawStageSelect(g);
			break;
		case 2:
			drawMulStage(g);
			break;
		case 3:
			drawDsStage(g);
			break;
		case 4:
			drawNmStage(g);
			break;
		case 5:
			drawEnding(g);
			break;
		case 6:
			drawSubMenu(g);
			break;
		case 7: {
			// 载入中
			int a = -15;
			// Together with a = -15, this places the box 15 px left of and 50 px above the canvas
			// centre; drawLose uses the same box.
			int b = -50;
			g.setColor(0xa60011);
			g.drawRect((getWidth() / 2 - 36) + a, (getHeight() / 2 - 3) + b,
					61, 21);
			g.setColor(0x580008);
			g.fillRect((getWidth() / 2 - 35) + a, (getHeight() / 2 - 2) + b,
					60, 20);
			g.setColor(0xffffba);
			g.drawString("载入中...", (getWidth() / 2 - 30 + 5) + a,
					(getHeight() / 2 + 3) + b, Graphics.TOP | Graphics.LEFT);
			break;
		}
		case 8:
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xffffff);
			g.drawString("网络限制中,", 30, 30, Graphics.TOP | Graphics.LEFT);
			g.drawString("请允许网络后", 30, 50, Graphics.TOP | Graphics.LEFT);
			g.drawString("重新开始游戏", 30, 70, Graphics.TOP | Graphics.LEFT);
			break;
		case 20:
			g.setClip(0, 0, getWidth(), getHeight());
			g.drawImage(monternetImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			break;
		case 100:
			g.setColor(0xffffff);
			// State 100 fills screenWidth × screenHeight with white first, so any area the splash
			// does not cover stays white.
			g.fillRect(0, 0, screenWidth, screenHeight);
			if (splashImage != null) {
				// Until frame 60 the first splash sits 15 px lower; from frame 60 run has swapped
				// in the second image, which is drawn at the top.
				if (frameCounter < 60) {
					g.drawImage(splashImage, 0, 15, Graphics.TOP
							| Graphics.LEFT);
					break;
				}
				g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 101:
		case 104:
			if (screenState == 104) {
				drawOutlinedText(g, MAIN_MENU[menuIndex], screenWidth / 2 - 30,
						screenHeight - 30, 0xff00ff, 0x000000);
			}
			break;
		case 102:
			drawHelpPage(g, helpLines);
			break;
		case 103:
			drawDeleteRecord(g);
			break;
		case 110:
			g.setFont(smallFont);
			drawOutlinedText(g, "游戏结束", screenWidth / 2 - 20,
					screenHeight / 2, 0xffffff, 0xff00ff);
			break;
		}
		// States 0 and 7 skip both undoing the shift and the frame; drawTitleScreen undoes the
		// shift itself.
		if (screenState != 20 && screenState != 100 && screenState != 0
				&& screenState != 7) {
			g.translate(-24, -40);
			g.setClip(0, 0, getWidth(), getHeight());
			if (frameBigImage != null) {
				g.drawImage(frameBigImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Tells run this frame is on screen.
		framePainted = true;
	}

	/**
	 * Draws the loss box at the same spot as the loading box in paint.
	 */
	public void drawLose(Graphics g) {
		int a = -15;
		int b = -50;

		g.setColor(0xa60011);
		g.drawRect((getWidth() / 2 - 36) + a, (getHeight() / 2 - 3) + b, 61,
				21);

		g.setColor(0x580008);
		g.fillRect((getWidth() / 2 - 35) + a, (getHeight() / 2 - 2) + b, 60,
				20);
		g.setColor(0xffffba);
		g.drawString("你失败了", (getWidth() / 2 - 30) + a,
				(getHeight() / 2 + 3) + b, Graphics.TOP
						| Graphics.LEFT);
	}

	/**
	 * The (5, -10) shift is undone at the end, so later drawing on g is not moved.
	 */
	public void drawWin(Graphics g) {

		g.translate(5, -10);
		g.setColor(0xa60011);
		g.drawRect(getWidth() / 2 - 36, (getHeight() / 2 - 3), 61, 21);

		g.setColor(0x580008);
		g.fillRect(getWidth() / 2 - 35, (getHeight() / 2 - 2), 60, 20);
		g.setColor(0xffffba);
		g.drawString("你通关了", getWidth() / 2 - 30, (getHeight() / 2 + 3),
				Graphics.TOP | Graphics.LEFT);
		g.translate(-5, 10);

	}

	/**
	 * Pause menu of three items, 17 px each, in a box at left 35 and top 35; only subMenu 0 draws
	 * anything.
	 */
	public void drawSubMenu(Graphics g) {
		String[] items = { "继续游戏", "游戏帮助", "回主菜单" };
		switch (subMenu) {
		case 0:
			drawMenu(g, items, 35, 35, 60, 17, menuSel);
			break;
		}
	}

	/**
	 * Draws all labels, then a highlight bar over the selected item and that label again in black,
	 * so the two passes must keep this order. The box is items.length × itemHeight + 5 tall; three
	 * items of 17 px give 56.
	 */
	public void drawMenu(Graphics g, String[] items, int top, int left,
			int width, int itemHeight, int selected) {
		g.setColor(0x580008);
		g.fillRect(left, top, width, items.length * itemHeight + 5);
		g.setColor(0xa60011);
		g.drawRect(left, top, width, items.length * itemHeight + 5);
		g.setColor(0xfffaba);
		g.setFont(smallFont);

		for (int j = 0; j < items.length; j++) {
			g.drawString(items[j], left + 7, j * itemHeight + top + 6,
					Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(0xff9999);

		g.fillRect(left + 4, selected * itemHeight + top + 4, width - 7,
				itemHeight - 2);

		g.setColor(0xa60011);
		g.drawRect(left + 4, selected * itemHeight + top + 4, width - 7,
				itemHeight - 2);
		g.setColor(0x000000);
		g.drawString(items[selected], left + 7, selected * itemHeight + top + 6,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Mode 0 asks for confirmation, with the two soft-key labels in the bottom corners; mode 1
	 * reports that the records were deleted.
	 */
	public void drawDeleteRecord(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		if (0 == mode) {
			g.drawString("是否消除高分记录?", 15, 50, Graphics.TOP | Graphics.LEFT);
			g.drawString("是", 5, 113, Graphics.TOP | Graphics.LEFT);

			g.drawString("否", 110, 113, Graphics.TOP | Graphics.LEFT);
		} else if (1 == mode) {
			g.drawString("记录被消除!", 30, 60, Graphics.TOP | Graphics.LEFT);

		}
	}

	/**
	 * The first call only loads the title images and paints black; the animation starts on the
	 * next frame.
	 */
	public void drawTitleScreen(Graphics g) {

		// Undoes the (24, 40) shift that paint applied, so the title is drawn in full-screen
		// coordinates.
		g.translate(-24, -40);
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());

		if (titleImage == null) {
			titleImage = loadImage("/title.png");
			titleText1Image = loadImage("/zi01.png");
			flashImage = loadImage("/flash.png");
			titleText2Image = loadImage("/zi02.png");
			titleText3Image = loadImage("/zi03.png");
		} else {
			g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			// Post-increment: animFrame holds 3 on the fourth call, so titleFrame advances about
			// every four frames until it passes 3.
			if (animFrame++ > 2) {
				if (titleFrame <= 3) {
					titleFrame++;
					animFrame = 0;
				}
			}
			// After the flash, animFrame counts up to 14 and wraps to 0, and animFrame / 7
			// switches between the two text images roughly every seven frames.
			if (titleFrame > 3) {
				if (animFrame++ > 13) {
					animFrame = 0;
				}

				int a = -5;
				int b = 0;

				if (animFrame / 7 == 0) {
					g.drawImage(titleText2Image, 27 + a, 30 + b,
							Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(titleText3Image, 30 + a, 30 + b,
							Graphics.TOP | Graphics.LEFT);
				}// 文字滚动
			} else {
				g.drawImage(titleText1Image, 27, 30,
						Graphics.TOP | Graphics.LEFT);

				int a = 24;
				int b = 20;

				g.setClip(29 + a, 49 + b, 32, 32);
				// flashImage is a strip of 32-px frames; shifting it left by titleFrame × 32
				// inside the 32 × 32 clip shows frame titleFrame, e.g. frame 2 is drawn at offset
				// -64.
				g.drawImage(flashImage, 29 + (titleFrame * -32) + a, 49 + b,
						Graphics.TOP | Graphics.LEFT);
			}

			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0x000000);
			g.setFont(smallFont);
			// Only the current title choice is drawn; the left and right keys change it in
			// handleTitleKey.
			g.drawString(titleItems[titleSel], 63, 132, Graphics.TOP
					| Graphics.LEFT);

		}

	}

	/**
	 * Draws the chosen character's portrait and profile text, wrapped at '*' into a 110-px column;
	 * the portrait call is shifted by (-68, -34) because drawStageImage draws at (70, 36), which
	 * puts the portrait at (2, 2).
	 */
	public void drawEnding(Graphics g) {

		drawBackground(g, (byte) 4);
		switch (endingState) {
		case 0:
			g.translate(-68, -34);
			drawStageImage(g, selectedEnding);
			g.translate(68, 34);
			g.drawImage(staffFrameImage, 3, 36, Graphics.TOP | Graphics.LEFT);
			drawWrappedText(g, 110, 10, 40, 2, '*', 0x000000,
					endingTexts[selectedEnding]);
			g.drawImage(backImage, 98, 108, Graphics.TOP | Graphics.LEFT);
			break;
		}
	}

	/**
	 * While needsRedraw is set, redraws the background, the nine tiles, the target tile at (96,
	 * 23), a right or wrong mark on the picked cell in state 1 and the result box in state 3; the
	 * HUD is drawn on every call.
	 */
	public void drawNmStage(Graphics g) {
		if (needsRedraw) {
			System.out.println("nmStagePaint");
			drawBackground(g, (byte) 3);
			switch (nmState) {
			case 0:
			case 1:
			case 3:
				for (int k = 0; k < 9; k++) {
					pieceSprites[k].paint(g);
				}

				g.setClip(0, 0, getWidth(), getHeight());
				g.drawImage(pieceImages[nmTarget], 96, 23, Graphics.TOP
						| Graphics.LEFT);

				if (1 == nmState) {

					if (!nmRightFlag) {
						g.drawImage(wrongImage, nmPositions[nmPick][0] + 4,
								nmPositions[nmPick][1] + 4, Graphics.TOP
										| Graphics.LEFT);
					} else {
						g.drawImage(rightImage, nmPositions[nmPick][0] + 4,
								nmPositions[nmPick][1] + 4, Graphics.TOP
										| Graphics.LEFT);
					}
				}
				if (3 == nmState) {
					if (this.timeUp) {
						this.drawTimeUp(g);
					} else {
						if (this.stageFailed) {
							drawLose(g);

						} else if (stageCleared) {

							drawWin(g);

						}
					}
				}
				break;
			}
			needsRedraw = false;
		}
		drawHud(g, 2);
	}

	/**
	 * Draws the board, a circle 5 px to the left of the first chosen cell and, in state 1, a
	 * circle on the current cell with a right or wrong mark; the hand sits 12 px inside the
	 * current cell.
	 */
	public void drawMulStage(Graphics g) {
		if (needsRedraw) {
			System.out.println("mulStagePaint");
			drawBackground(g, (byte) 2);
			switch (mulState) {
			case 0:
			case 1:
			case 3:
				drawNumberSprites(g);
				int a = this.mulPositions[mulChoice][0] + 12;
				int b = this.mulPositions[mulChoice][1] + 12;
				g.setClip(0, 0, getWidth(), getHeight());
				if (this.mulChosen != -1) {
					int c = this.mulPositions[this.mulChosen][0];

					int d = this.mulPositions[this.mulChosen][1];
					g.drawImage(circleImage, c - 5, d, Graphics.TOP
							| Graphics.LEFT);
				}
				if (1 == mulState) {
					g.drawImage(circleImage, this.mulPositions[mulChoice][0],
							this.mulPositions[mulChoice][1], Graphics.TOP
									| Graphics.LEFT);

					if (showingRight) {
						g.drawImage(rightImage, 40, 70, Graphics.TOP
								| Graphics.LEFT);
					} else {
						g.drawImage(wrongImage, 40, 70, Graphics.TOP
								| Graphics.LEFT);
					}
				}
				g.drawImage(handImage, a, b, Graphics.TOP | Graphics.LEFT);
				if (3 == mulState) {
					if (this.timeUp) {
						this.drawTimeUp(g);
					} else {
						if (this.stageFailed) {
							this.drawLose(g);
						} else if (stageCleared) {

							this.drawWin(g);

						}
					}
				}
				break;
			}
			needsRedraw = false;
		}
		this.drawHud(g, 1);
	}

	public void drawTimeUp(Graphics g) {

		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0x000000);
		g.drawImage(this.clockImage, 35, 68, Graphics.TOP
				| Graphics.LEFT);
		g.drawImage(wrongImage, 40, 60, Graphics.TOP
				| Graphics.LEFT);
	}

	public void drawNumberSprites(Graphics g) {
		for (int a = 0; a < 9; a++) {
			numberSprites[a].paint(g);
		}
	}

	/**
	 * State 0 shows the original picture; states 1 and 3 show the turned copy with a circle on
	 * each difference found and the hand at the cursor. Both also draw cursor-icon frame 3 or 2 at
	 * (110, 5).
	 */
	public void drawDsStage(Graphics g) {
		if (needsRedraw) {
			drawBackground(g, (byte) 1);
			switch (dsState) {
			case 0:
				drawOriginalPicture(g, levelIndex);
				drawCursorIcon(g, 110, 5, 3);
				break;
			case 1:
			case 3:
				drawTurnedPicture(g, levelIndex);
				drawCursorIcon(g, 110, 5, 2);
				for (int a = 0; a < 5; a++) {
					if (pieceFound[a]) {
						// The circles use pieceX and pieceY as rewritten by setupTransition, so
						// they land on the turned picture.
						g.drawImage(circleImage, pieceX[a], pieceY[a],
								Graphics.TOP | Graphics.LEFT);
					}
				}

				g.drawImage(handImage, cursorX, cursorY, Graphics.TOP
						| Graphics.LEFT);
				if (3 == dsState) {
					if (this.timeUp) {
						this.drawTimeUp(g);
					} else {
						if (this.stageFailed) {
							drawLose(g);
						} else if (stageCleared) {

							drawWin(g);

						}
					}
				}
				break;
			}
			needsRedraw = false;
		}
		drawHud(g, 0);
	}

	/**
	 * Fills the bar below y 108 and draws the stage icon, lives as one digit, the clock and time
	 * as two digits, and the score as four digits stacked along x 114 ending above y 105. For the
	 * matching stage the score label moves to (98, 67), because the target tile covers x 96 to 126
	 * and y 23 to 53.
	 */
	public void drawHud(Graphics g, int stage) {

		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0x000000);
		g.fillRect(0, 108, getWidth(), getHeight() - 108);
		g.drawImage(backImage, 98, 108, Graphics.TOP | Graphics.LEFT);

		drawLifeIcons(g, stage);
		drawCursorIcon(g, 0, 120, 1);
		// One horizontal digit ending at x 51 puts lives at 51 − 7 = 44.
		drawNumber(g, lives, 1, 51, 115, horizontalNum);
		g.drawImage(clockImage, 59, 112, Graphics.TOP | Graphics.LEFT);
		drawNumber(g, timeLeft, 2, 94, 115, horizontalNum);

		g.drawImage(crossImage, 70 + 1, 115, Graphics.TOP | Graphics.LEFT);

		g.drawImage(crossImage, 33 + 1, 115, Graphics.TOP | Graphics.LEFT);

		if (stage != 2) {

			drawLabel(g, "分", 110, 20);
			drawLabel(g, "数", 110, 40);

		} else {

			drawLabel(g, "分", 98, 67);
			drawLabel(g, "数", 98, 87);
		}
		// A score of 263 is padded to 0263 and drawn top to bottom at y 65, 75, 85 and 95.
		drawNumber(g, stageScore, 4, 114, 105, verticalNum);

	}

	/**
	 * Drawing the text twice, one pixel apart, thickens its strokes.
	 */
	public void drawLabel(Graphics g, String label, int x, int y) {

		g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);

		g.drawString(label, x + 1, y, Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * The switch has only a default branch, so every frame value takes the same clipped draw;
	 * frame 2 shifts the image 24 px left.
	 */
	public void drawCursorIcon(Graphics g, int x, int y, int frame) {

		// cursor.png holds 12x8 frames side by side.
		g.setClip(x, y, 12, 8);

		switch (frame) {

		default:

			g.drawImage(cursorImage, x - (12 * frame), y, Graphics.TOP
					| Graphics.LEFT);

			g.setClip(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Paints sprites[0], which setupTransition has placed at (3, 3).
	 */
	public void drawOriginalPicture(Graphics g, int level) {

		sprites[0].paint(g);
	}

	/**
	 * Paints sprites[1], the altered picture built with the current transition value.
	 */
	public void drawTurnedPicture(Graphics g, int level) {
		sprites[1].paint(g);
	}

	public void drawLifeIcons(Graphics g, int stage) {

		// lifeicon.png holds one 14x16 icon per stage (0 difference, 1 multiply, 2 same picture).
		g.setClip(19, 111, 14, 16);
		g.drawImage(lifeIconImage, 19 - (stage * 14), 111, Graphics.TOP
				| Graphics.LEFT);

		g.setClip(0, 0, getWidth(), getHeight());
	}

	/**
	 * Fills the eight cells with random numbers, about half of them from 1 to 99 and the rest from
	 * 1 to 9, takes the target from two distinct cells, and renders each number into its own image
	 * from the 6-px digit strip num.png. All eight cells share one random value a for their
	 * RotatingImage, the target gets 2 or 0, and both selections are reset.
	 */
	public void generateNumbers() {
		int a = randomInt(4);
		for (int b = 0; b < cellCount; b++) {
			// randomInt(100) > 50 holds for 49 of its 100 results, so the wide range is used
			// slightly less than half the time.
			if (randomInt(100) > 50) {
				mulCells[b][0] = randomInt(99) + 1;
			} else {
				mulCells[b][0] = randomInt(9) + 1;
			}
			mulCells[b][1] = a;

			System.out.println("mulNumber[" + b + "]=" + mulCells[b][0]);
		}
		// The target is the product of two different randomly chosen cells, so at least one pair
		// on the board always makes it. The largest is 99 × 99 = 9801, which still fits the four
		// digits drawn below.
		int k = randomInt(cellCount);
		// With r = randomInt(7), (k + 1 + r) % 8 never equals k: k = 7 and r = 6 give 14 % 8 = 6.
		mulCells[cellCount][0] = mulCells[k][0]
				* mulCells[(k + 1 + randomInt(cellCount - 1)) % cellCount][0];
		mulCells[cellCount][1] = 0;
		System.out.println("mul= " + mulCells[cellCount][0]);
		Image e = loadImage("/num.png");

		int f = 20;
		for (int g = 0; g < cellCount; g++) {
			// Tens and units digits; 47 gives h = 4 and i = 7.
			int h = mulCells[g][0] / 10;
			int i = mulCells[g][0] % 10;
			numberImages[g] = Image.createImage(f, f);
			Graphics j = numberImages[g].getGraphics();
			j.translate(3, 3);

			if (h != 0) {
				j.setClip(0, 0, 6, 14);
				// Shifting the strip left by 6 × h puts digit h in the 6-px clip at x 0; for 47
				// the strip is drawn at -24.
				j.drawImage(e, -6 * h, 0, Graphics.TOP
						| Graphics.LEFT);
			}

			if (h != 0) {
				j.setClip(7, 0, 6, 14);
				// Units go into the clip at x 7; for 47 the strip is drawn at -42 + 7 = -35.
				j.drawImage(e, -6 * i + 7, 0, Graphics.TOP
						| Graphics.LEFT);
			} else {

				// With no tens digit the image is shifted 3 px left, so the units digit sits in
				// the middle of the 20-px image.
				j.translate(-3, 0);
				j.setClip(7, 0, 6, 14);
				j.drawImage(e, -6 * i + 7, 0, Graphics.TOP
						| Graphics.LEFT);
			}
			numberSprites[g] = new RotatingImage(numberImages[g],
					mulCells[g][1]);
		}

		// The target image is 40 × 20 and holds four digits at x 0, 7, 14 and 21 after a 6-px
		// shift; 2356 is drawn as 2, 3, 5, 6, and a product below 1000 shows leading zeros.
		numberImages[cellCount] = Image.createImage(f * 2, f);
		Graphics j = numberImages[cellCount].getGraphics();
		j.translate(6, 3);
		j.setClip(0, 0, 6, 14);
		j.drawImage(e, -6 * (mulCells[cellCount][0] / 1000), 0, Graphics.TOP
				| Graphics.LEFT);
		j.setClip(7, 0, 6, 14);
		j.drawImage(e, -6 * ((mulCells[cellCount][0] / 100) % 10) + 7, 0,
				Graphics.TOP | Graphics.LEFT);
		j.setClip(14, 0, 6, 14);
		j.drawImage(e, -6 * ((mulCells[cellCount][0] / 10) % 10) + 14, 0,
				Graphics.TOP | Graphics.LEFT);
		j.setClip(21, 0, 6, 14);
		j.drawImage(e, -6 * (mulCells[cellCount][0] % 10) + 21, 0,
				Graphics.TOP | Graphics.LEFT);

		// randomInt(100) > 30 holds for 69 of its 100 results, so the target gets value 2 more
		// often than 0.
		if (randomInt(100) > 30) {
			numberSprites[cellCount] = new RotatingImage(
					numberImages[cellCount], 2);
		} else {
			numberSprites[cellCount] = new RotatingImage(
					numberImages[cellCount], 0);
		}

		System.gc();
		for (int g = 0; g < cellCount; g++) {
			numberSprites[g].setPosition(mulPositions[g][0], mulPositions[g][1]);
		}
		// The target sits at (70, 70), below the board.
		numberSprites[cellCount].setPosition(70, 70);

		// Every new board starts with nothing chosen and the pointer on cell 0.
		mulChosen = -1;
		mulChoice = 0;

	}

	/**
	 * Builds both pictures for levelIndex from map<n>.png: its top-left 102 × 102 is the original,
	 * and the five patches lie below it at the level's offsets. The shared HUD images load only
	 * while lifeIconImage is null. No sprites are made here, so setupTransition has to run
	 * afterwards.
	 */
	public void loadDsStage() {
		this.cursorX = 50;
		this.cursorY = 50;
		dsState = 0;
		timeUp = false;
		stageFailed = false;
		System.out.println("dsInit FreeMemory= "
				+ Runtime.getRuntime().freeMemory());
		Image imageTemp = null;

		int g = 0;

		System.out.println("dsInit");

		// The stage-select panel and portraits are released before the large map image is loaded.
		panelImage = null;
		for (int b = 0; b < 3; b++) {

			bossImages[b][2] = null;
		}
		System.gc();

		for (int b = 0; b < 5; b++) {
			pieceX[b] = pieceXs[levelIndex][b];
			pieceY[b] = pieceYs[levelIndex][b];
			pieceW[b] = pieceWs[levelIndex][b];
			pieceH[b] = pieceHs[levelIndex][b];
			pieceOffX[b] = pieceOffXs[levelIndex][b];
			pieceOffY[b] = pieceOffYs[levelIndex][b];
		}
		// levelIndex 0 reads /map1.png.
		imageTemp = loadImage("/map" + (levelIndex + 1) + ".png");
		System.out.println("After ImageTemp FreeMemory= "
				+ Runtime.getRuntime().freeMemory());

		System.gc();
		// 0 号为原图，1-5 号为差异区域的小图
		for (g = 0; g < 6; g++) {
			if (g == 0) {
				// Index 0 becomes a 102 × 102 copy of the map's top-left corner.
				stageImages[g] = Image.createImage(102, 102);
			} else {
				stageImages[g] = Image.createImage(pieceW[g - 1],
						pieceH[g - 1]);
			}
			Graphics k = stageImages[g].getGraphics();
			if (g == 0) {
				k.drawImage(imageTemp, 0, 0, Graphics.TOP
						| Graphics.LEFT);
			} else {
				// A patch is cut by drawing the map shifted by its offset; level 0's second patch
				// comes from (19, 102).
				k.drawImage(imageTemp, -pieceOffX[g - 1], -pieceOffY[g - 1],
						Graphics.TOP | Graphics.LEFT);
			}
		}
		stageImages[6] = Image.createImage(102, 102);

		Graphics k = stageImages[6].getGraphics();

		// 把差异区域贴到原图上，得到第二张图
		for (g = 0; g < 6; g++) {
			if (g == 0) {
				k.drawImage(stageImages[0], 0, 0, Graphics.TOP
						| Graphics.LEFT);
			} else {
				// Level 0's first patch lands at (8, 8) on the copy.
				k.drawImage(stageImages[g], pieceX[g - 1], pieceY[g - 1],
						Graphics.TOP | Graphics.LEFT);
			}
		}

		imageTemp = null;
		k = null;
		// The patches are needed only to build index 6, so they are dropped right away.
		for (g = 1; g < 6; g++) {
			stageImages[g] = null;
		}
		System.gc();

		this.timerRunning = true;
		timeLeft = 99;
		System.gc();

		// The HUD images stay loaded from level to level, since moving to the next level calls
		// loadDsStage without freeDsStage.
		if (lifeIconImage == null) {

			lifeIconImage = loadImage("/lifeicon.png");
			cursorImage = loadImage("/cursor.png");
			clockImage = loadImage("/clock.png");
			crossImage = loadImage("/x.png");

			handImage = loadImage("/choosehand.png");
			circleImage = loadImage("/circle.png");
			wrongImage = loadImage("/wrong.png");

		}

	}

	/**
	 * Releases the difference pictures and shared HUD images, stops the clock and resets lives to
	 * 5 and timeLeft to 99, so the next stage starts fresh.
	 */
	public void freeDsStage() {

		System.out.println("dsFree");
		sprites[0] = null;
		sprites[1] = null;
		lifeIconImage = null;
		cursorImage = null;
		clockImage = null;
		circleImage = null;
		wrongImage = null;
		rightImage = null;
		for (int a = 0; a < 7; a++) {
			stageImages[a] = null;
		}
		timerRunning = false;
		lives = 5;
		timeLeft = 99;
		System.gc();
	}

	/**
	 * Loads the HUD images every time, builds the first board through generateNumbers and starts
	 * the clock with five lives.
	 */
	public void loadMulStage() {
		mulState = 0;
		timeUp = false;
		stageFailed = false;
		System.out.println("mulInit");
		System.gc();
		lifeIconImage = loadImage("/lifeicon.png");

		cursorImage = loadImage("/cursor.png");
		clockImage = loadImage("/clock.png");
		crossImage = loadImage("/x.png");
		handImage = loadImage("/choosehand.png");
		rightImage = loadImage("/right.png");
		wrongImage = loadImage("/wrong.png");
		circleImage = loadImage("/circle.png");
		generateNumbers();
		timerRunning = true;
		lives = 5;
		timeLeft = 99;
	}

	// Clean up by removing the puzzle number images
	public void freeMulStage() {
		for (int a = 1; a < 3; a++) {
			stageImages[0] = null;
		}
		lifeIconImage = null;
		cursorImage = null;
		clockImage = null;
		crossImage = null;

		for (int a = 0; a < 10; a++) {
			numberImages[a] = null;
			numberSprites[a] = null;

		}

		circleImage = null;
		wrongImage = null;
		rightImage = null;
		timerRunning = false;
		lives = 5;
		timeLeft = 99;
		System.gc();
	}

	/**
	 * Resets the progress of a run (difference level, multiply count, matching round, score and
	 * result flags), shows the loading screen through a synchronous repaint, loads the
	 * stage-select images and ends in state 1. Every stage exit calls it.
	 */
	public void loadMainImages() {

		waitTicks = 0;
		mulSolved = 0;
		levelIndex = 0;
		nmRound = 0;
		screenState = 7;
		timerTicks = 0;
		this.stageCleared = false;
		this.timeUp = false;
		this.stageFailed = false;
		this.repaintNow();
		handImage = loadImage("/choosehand.png");
		tileImage = loadImage("/bgtile.png");
		backImage = loadImage("/back.png");
		panelImage = loadImage("/frame.png");
		hideImages[0] = loadImage("/hide1.png");
		stageIconImage = loadImage("/stageicon.png");
		for (int a = 0; a < 3; a++) {

			// String concatenation gives /boss13.png, /boss23.png and /boss33.png.
			bossImages[a][2] = loadImage("/boss" + (a + 1) + 3 + ".png");
		}
		for (int a = 0; a < 10; a++) {

			// The digits n0.png to n9.png are what drawNumber draws.
			digitImages[a] = loadImage("/n" + a + ".png");

		}

		stageScore = 0;
		screenState = 1;

	}

	// Free background and boss sprites used on stage selection
	public void freeMainImages() {

		// handImage, tileImage, backImage and the digits stay loaded, since the stages draw them
		// too.
		panelImage = null;
		for (int a = 0; a < 3; a++) {

			bossImages[a][2] = null;
		}
		hideImages[0] = null;

		stageIconImage = null;
		System.gc();

	}

	/**
	 * Draws the icons, the blinking frame and hand, the panel with the slot's picture and name,
	 * the best score of playable slots, and the scrolling story in the bar below y 108.
	 */
	public void drawStageSelect(Graphics g) {
		drawBackground(g, (byte) 0);

		drawStageIcons(g);
		g.setClip(0, 0, getWidth(), getHeight());
		this.drawBlink(g, this.stageButtonPos[selectedStage][0] - 2,
				this.stageButtonPos[selectedStage][1] - 3, 25, 23);
		g.drawImage(this.handImage, this.handX, this.handY, Graphics.TOP
				| Graphics.LEFT);

		g.drawImage(panelImage, 63, 5, Graphics.TOP | Graphics.LEFT);

		drawStageImage(g, selectedStage);

		g.setColor(0x000000);
		drawStageName(g, selectedStage);
		// Only slots 0, 3 and 4 show a best score.
		if (selectedStage != 1 && selectedStage != 2 && selectedStage != 5
				&& selectedStage != 6) {
			g.drawString("最高分", 68, 77, Graphics.TOP | Graphics.LEFT);
			drawStageScore(g, selectedStage);
		}
		g.setColor(0x580008);
		g.fillRect(0, 108, getWidth(), getHeight() - 108);
		drawStoryText(g, selectedStage);

		g.drawImage(backImage, 98, 108, Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Maps a slot to a storyTexts index: playable slots 0, 3 and 4 give 0, 1 and 2; unlocked slots
	 * 1, 2 and 5 give 0, 1 and 2, and slot 6 gives 4; a locked slot gives 3.
	 */
	public void drawStoryText(Graphics g, int a) {
		if (a == 0 || a == 3 || a == 4) {
			if (a == 0) {
				a = 0;
			}
			if (a == 3) {
				a = 1;
			}
			if (a == 4) {
				a = 2;
			}
		} else if (a == 1 || a == 2 || a == 5 || a == 6) {

			// Slot 1 checks index 0, slot 2 index 1, slot 5 index 2 and slot 6 index 3.
			if (!stageUnlocked[(a / 2)]) {
				a = 3;
			} else {
				if (a == 6) {
					a = 4;
				} else {
					if (a == 0 || a == 1) {
						a = 0;
					}
					if (a == 2 || a == 3) {
						a = 1;
					}
					if (a == 4 || a == 5) {
						a = 2;
					}
				}
			}
		}
		g.setColor(0xffffba);
		scrollText(g, storyTexts[a], 0, 109);
	}

	/**
	 * Draws an 8-character window shifted left by scrollX and moves it 3 px per call; once scrollX
	 * passes 9 it drops back to 0 and the window moves on one character. From -20 the first step
	 * takes 11 calls, each later one 5.
	 */
	public void scrollText(Graphics g, String text, int x, int y) {
		if (text.length() < 8) {
			g.drawString(text.substring(scrollOffset, scrollOffset + text.length()),
					x - scrollX, y + 2, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawString(text.substring(scrollOffset, scrollOffset + 8), x
					- scrollX, y + 2, Graphics.TOP | Graphics.LEFT);
		}

		if (scrollX > 9) {
			scrollX = 0;
			scrollOffset++;
			// The window wraps back to the start before it runs out; a 20-character text restarts
			// when the offset would reach 11.
			if (scrollOffset + 10 > text.length()) {
				scrollOffset = 0;
			}
		} else {
			scrollX += 3;
		}
	}

	/**
	 * Draws each character 13 px apart with a random 0 to 2 px offset in x and y, chosen anew on
	 * every frame, so the name shakes.
	 */
	public void drawJitterText(Graphics g, String text, int x, int y) {
		for (int nIndex = 0; nIndex < text.length(); nIndex++) {

			g.drawString(text.substring(nIndex, nIndex + 1), x + randomInt(3)
					+ 13 * nIndex, y + randomInt(3), Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * Uses the same slot mapping as drawStoryText to choose from stageNames.
	 */
	public void drawStageName(Graphics g, int a) {
		if (a == 0 || a == 3 || a == 4) {
			if (a == 0) {
				a = 0;
			}
			if (a == 3) {
				a = 1;
			}
			if (a == 4) {
				a = 2;
			}
			g.setColor(0x000000);

			drawJitterText(g, stageNames[a], 83, 12);

		} else if (a == 1 || a == 2 || a == 5 || a == 6) {

			if (!stageUnlocked[(a / 2)]) {
				a = 3;
				g.setColor(0x000000);

				drawJitterText(g, stageNames[a], 83, 12);
			} else {
				if (a == 6) {
					a = 4;
				} else {
					if (a == 0 || a == 1) {
						a = 0;
					}
					if (a == 2 || a == 3) {
						a = 1;
					}
					if (a == 4 || a == 5) {
						a = 2;
					}
				}
				g.setColor(0x000000);

				drawJitterText(g, stageNames[a], 83, 12);
			}
		}
	}

	/**
	 * Groups slots in pairs: 0 and 1 show the difference best, 2 and 3 multiply, 4 and 5 matching,
	 * and 6 the total, as four digits ending at x 117.
	 */
	public void drawStageScore(Graphics g, int slot) {
		if (slot == 0 || slot == 1) {
			drawNumber(g, dsTopScore, 4, 117, 91, horizontalNum);
		}

		if (slot == 2 || slot == 3) {
			drawNumber(g, mulTopScore, 4, 117, 91, horizontalNum);

		}
		if (slot == 4 || slot == 5) {
			drawNumber(g, nmTopScore, 4, 117, 91, horizontalNum);

		}
		if (slot == 6) {
			drawNumber(g, totalScore, 4, 117, 91, horizontalNum);

		}
	}

	/**
	 * For playable slots draws the portrait at (70, 36) and advances bossFrame, which wraps from
	 * 14 back to 0. For the other slots draws the hidden figure when locked, otherwise the wrapped
	 * caption and, for slot 6, totalScore in five digits.
	 */
	public void drawStageImage(Graphics g, int a) {
		int delay = 5;
		if (a == 0 || a == 3 || a == 4) {
			if (a == 0) {
				a = 0;
			}
			if (a == 3) {
				a = 1;
			}
			if (a == 4) {
				a = 2;
			}
			g.drawImage(bossImages[a][2], 70, 36, Graphics.TOP
					| Graphics.LEFT);
			bossFrame++;

			if (bossFrame > 3 * delay - 1) {
				bossFrame = 0;
			}
		} else if (a == 1 || a == 2 || a == 5 || a == 6) {
			if (!stageUnlocked[(a / 2)]) {
				g
						.drawImage(hideImages[0], 70, 36,
								Graphics.TOP | Graphics.LEFT);
				g.setColor(0x000000);
				g.drawString("神秘人物", 70, 80, Graphics.TOP | Graphics.LEFT);

			} else if (5 != screenState) {

				// The caption is wrapped in a 50-px column at '/' marks, starting at (70, 36).
				drawWrappedText(g, 50, 70, 36, 1, '/', 0x000000,
						endingLines[a / 2]);
				if (a == 6) {
					drawNumber(g, totalScore, 5, 110, 80, horizontalNum);
				}
			} else if (5 == screenState) {

				g.drawImage(bossImages[a][2], 70, 36, Graphics.TOP
						| Graphics.LEFT);
			}
		}
	}

	/*
	 * Render an 8x8 grid of the water tile as the background This supports
	 * different shades by offsetting the source X coordinate
	 */
	public void drawBackground(Graphics g, byte variant) {
		// The variant is the 16-px column of tileImage at x = 16 * variant, from 0 to 4.
		for (int b = 0; b < 8; b++) {
			for (int a = 0; a < 8; a++) {

				// Each 16 × 16 cell is clipped and the tile image shifted so the chosen column
				// fills it; b runs across and a runs down.
				g.setClip(16 * b, 16 * a, 16, 16);
				g.drawImage(tileImage, -(16 * variant) + 16 * b, 16 * a,
						Graphics.TOP | Graphics.LEFT);

			}
		}
		g.setClip(0, 0, getWidth(), getHeight());
	}

	/**
	 * Clips each icon to 22 × 18 and shifts stageIconImage so that one 22-px column shows: columns
	 * 0, 1 and 2 for slots 0, 3 and 4, column 3 for any locked slot, 4 for an unlocked ending and
	 * 5 for the unlocked final slot.
	 */
	public void drawStageIcons(Graphics g) {
		for (int a = 0; a <= 6; a++) {
			g.setClip(stageButtonPos[a][0], stageButtonPos[a][1], 22, 18);

			if (a != 1 && a != 2 && a != 5 && a != 6) {
				if (a == 0) {
					g.drawImage(stageIconImage, 0 + stageButtonPos[a][0],
							stageButtonPos[a][1], Graphics.TOP
									| Graphics.LEFT);
				}
				if (a == 3) {
					g.drawImage(stageIconImage,
							(-22) + stageButtonPos[a][0],
							stageButtonPos[a][1], Graphics.TOP
									| Graphics.LEFT);
				}

				if (a == 4) {
					g.drawImage(stageIconImage,
							(-22 * 2) + stageButtonPos[a][0],
							stageButtonPos[a][1], Graphics.TOP
									| Graphics.LEFT);
				}

			} else if (a == 1 || a == 2 || a == 5 || a == 6) {

				if (!stageUnlocked[(a / 2)]) {
					g.drawImage(stageIconImage, -22 * 3 + stageButtonPos[a][0],
							stageButtonPos[a][1], Graphics.TOP
									| Graphics.LEFT);
				} else {
					if (a != 6) {
						g.drawImage(stageIconImage,
								-22 * 4 + stageButtonPos[a][0],
								stageButtonPos[a][1], Graphics.TOP
										| Graphics.LEFT);
					} else {
						g.drawImage(stageIconImage,
								-22 * 5 + stageButtonPos[a][0],
								stageButtonPos[a][1], Graphics.TOP
										| Graphics.LEFT);
					}

				}
			}

		}
	}

	/**
	 * The colour follows animFrame, which steps by animDir and turns around at 10 and 0, so the
	 * frame around the chosen icon cycles over 20 frames.
	 */
	public void drawBlink(Graphics g, int x, int y, int width, int height) {
		g.setColor(colorSeed * animFrame + 1049907);
		g.drawRect(x + 1, y + 1, width - 2, height - 2);
		g.drawRect(x + 2, y + 2, width - 4, height - 4);
		if (animFrame >= 10) {
			animDir = -1;
		} else if (animFrame <= 0) {
			animDir = 1;
		}
		animFrame = animFrame + animDir;
	}

	/*
	 * == ==========================Game Loop
	 * ==========================
	 */
	// 程式的核心部分：處理按鍵、更新資料，再重繪螢幕
	public void run() {
		// Frame loop. paint() sets framePainted back to true, so a false value here means no
		// paint ran since the last frame. The game then parks in the pause menu (state 6) and
		// polls every 200 ms until painting resumes.
		while (!stopRequested) {
			if (!framePainted) {
				// lastState is kept while the menu is already showing, so the menu still knows
				// which screen to return to.
				if (screenState != 6) {
					lastState = screenState;
				}
				// 上一幀尚未繪製，進入暫停菜單
				if (screenState != 100 && screenState != 20 && screenState != 0) {
					screenState = 6;// 進入菜單狀態
					keyHeld = false;
					lastKey = -1;
				}
				// The loop stays paused and checks again every 200 ms; once paint runs,
				// framePainted is true and frames resume.
				sleepFor(200);
				continue;
			}

			// Cleared before this frame's work; the repaintNow at the end sets it again through
			// paint.
			framePainted = false;
			long timeMark = System.currentTimeMillis();
			frameCounter++;
			// Set back on every frame, so a change made elsewhere lasts for one frame only.
			frameDelay = 50;
			// 如果偵測到有鍵盤動作，則進行更新資料動作
			if (keyHeld) {
				needsRedraw = true;
				updateState();
				// While searching in the difference stage (state 3, dsState 1) the key stays
				// held, so a held arrow moves the cursor moveStep pixels every frame. Everywhere
				// else one press acts once.
				if (!(1 == dsState && screenState == 3)) {
					keyHeld = false;
					lastKey = -1;
				}

				// The confirm and soft keys are consumed even during the difference search, so
				// they act only once per press.
				if (lastKey == -6 || lastKey == -7 || lastKey == 53
						|| lastKey == -5) {
					keyHeld = false;
					lastKey = -1;

				}

			}

			// 計時中扣除時間，時間用完則扣一條命
			if (timerRunning) {

				// The clock is frozen while the original picture is shown (state 3, dsState 0).
				// tickTimer also checks dsState for state 3, so both places must agree.
				if (screenState != 3 || dsState != 0) {
					if (tickTimer()) {

						// On a timeout, timeUp is set. The stage screens then show drawTimeUp
						// (the clock) in state 3, and a key press restarts the round with 99. When
						// lives drop below 0 the stage is lost instead.
						timeUp = true;
						// keyHeld sets needsRedraw on the next frame, so the timeout screen gets
						// drawn; lastKey is not touched, so no action runs unless a key is
						// pending.
						keyHeld = true;
						lives--;
						if (lives < 0) {
							stageFailed = true;

						} else {
							timeLeft = 99;
						}

					}
				}
			}

			// With the three playable stages cleared, the final slot opens. The total is the sum
			// of the three best scores, taken only when it exceeds dsTopScore alone, i.e. when the
			// other two add anything. Example: 820 + 1340 + 2100 gives 4260.
			if (stageUnlocked[0] && stageUnlocked[1] && stageUnlocked[2]) {

				stageUnlocked[3] = true;
				if ((nmTopScore + mulTopScore + dsTopScore) > dsTopScore) {

					totalScore = (nmTopScore + mulTopScore + dsTopScore);

				}

			}

			switch (screenState) {

			case 1:
				// Keeps the hand over the chosen icon after every move.
				this.handX = this.stageButtonPos[this.selectedStage][0] + 15;
				this.handY = this.stageButtonPos[this.selectedStage][1] + 12;
				break;

			case 2:
				// A timeout sends the stage to its result state 3 and stops the clock; the state-3
				// key handler then restarts the round or leaves.
				if (this.timeUp) {
					mulState = 3;

					timerRunning = false;
				}
				break;
			// 找碴處理
			case 3:
				if (dsState == 0) {
					// The original is shown for 150 frames, at least 7.5 s at 50 ms per frame,
					// unless '*' ends the wait early in handleDsKey.
					waitTicks++;

					if (waitTicks > 150) {
						dsState = 1;
						// The made-up key 1 gets the turned picture drawn on the next frame;
						// handleDsKey has no case for code 1, so it acts on nothing.
						keyHeld = true;
						lastKey = 1;
						this.repaintNow();
						waitTicks = 0;
					}
				}

				if (this.timeUp) {
					dsState = 3;

					timerRunning = false;
				}
				break;
			case 4:
				if (this.timeUp) {
					nmState = 3;

					timerRunning = false;
				}
				break;
			// 遊戲啟動畫面
			case 20:
				// The splash is timed in frames: state 20 shows its image until frame 30, state
				// 100 shows sp.png until 60 and nv.png until 90, and then the title appears.
				if (frameCounter == 30) {

					splashImage = loadImage("/sp.png");
					monternetImage = null;
					System.gc();
					screenState = 100;
				}
				break;
			// 遊戲啟動畫面2
			case 100:
				if (frameCounter == 60) {
					splashImage = loadImage("/nv.png");
				}
				if (frameCounter >= 90) {
					screenState = 0;
				}
				break;

			}

			// A synchronous repaint: paint runs and sets framePainted before the wait below.
			this.repaintNow();

			// Yields in a loop, rather than sleeping, until frameDelay has passed since timeMark.
			while (System.currentTimeMillis() - timeMark < frameDelay) {
				Thread.yield();
			}

		}
		// Reached only after stopRequested is set, by the title's exit choice or by a key on the
		// blocked screen.
		AppMidlet.exitApp();
	}

	/**
	 * Passes the pending key to the handler of screenState; states without a case here ignore
	 * keys.
	 */
	public void updateState() {

		switch (screenState) {
		case 0: // 標題畫面
			handleTitleKey();
			break;
		case 1: // 舞台選擇
			handleStageSelectKey();
			break;
		case 2: // 數字板遊戲
			handleMulKey();
			break;
		case 3: // 找茬遊戲
			handleDsKey();
			break;
		case 4: // 找相同圖片遊戲
			handleNmKey();
			break;
		case 5: // 結局畫面
			handleEndingKey();
			break;

		case 6: // 暫停選單
			handleMenuKey();
			break;
		case 8: // 網絡限制畫面
			// Any key on the blocked screen ends the game loop.
			stopRequested = true;
			break;
		case 102: // 幫助文本畫面
			handleHelpKey(lastKey);
			break;
		case 103: // 刪除記錄頁面
			handleRecordKey();
			break;

		}
	}

	/**
	 * Moves through the three pause items with wrap-around and acts on confirm; key -7 also
	 * resumes. Resuming restores lastState with its stage fields untouched, so play goes on where
	 * it stopped.
	 */
	public void handleMenuKey() {
		switch (subMenu) {

		case 0:
			switch (lastKey) {
			case -1:
			case 50:
				if (menuSel > 0)
					menuSel--;
				else
					menuSel = 2;
				break;
			case -2:
			case 56:
				if (menuSel < 2)
					menuSel++;
				else
					menuSel = 0;
				break;
			case -5:
			case -6:
			case 53:
				switch (menuSel) {
				case 0:
					screenState = lastState;
					break;
				case 1:
					returnState = lastState;
					helpStartLine = 0;
					helpPage = 0;
					// Help opened from the pause menu returns to the paused screen, not to the
					// menu.
					helpLines = wrapText(HELP_TEXTS[helpPage], screenWidth - 18);
					screenState = 102;
					break;
				case 2:
					// The title needs none of what a stage or an ending loaded.
					freeDsStage();
					freeMulStage();
					freeNmStage();
					freeEndingImages();
					screenState = 0;
					break;
				}
				break;
			case -7:
				screenState = lastState;
				break;
			}

			break;
		}
	}

	/**
	 * In mode 0, key -6 deletes the SAVE store and zeroes the three bests, leaving totalScore and
	 * the unlock flags in memory; -7 goes back without deleting. In mode 1 any key reloads the
	 * records and returns to the title.
	 */
	public void handleRecordKey() {
		if (0 == mode) {
			switch (lastKey) {

			case -6: // 左软键,消除记录
				RecordStoreHelper.deleteStore("SAVE");
				dsTopScore = 0;
				nmTopScore = 0;
				mulTopScore = 0;

				mode = 1;
				lastKey = -1;
				break;
			case -7:

				loadRecords();
				screenState = 0;
				break;

			}

		} else if (1 == mode) {
			if (lastKey == -1) {
			} else {
				loadRecords();
				screenState = 0;
			}

		}

	}

	/**
	 * Start drops the title images, reads the saved bests and unlocks, and loads stage select;
	 * Exit saves the records before stopping.
	 */
	public void handleTitleKey() {
		switch (lastKey) {
		case -5: // 确定
		case 53:
		case -6:

			switch (titleSel) {
			case 0:
				screenState = 1;

				titleImage = null;
				overlayImage = null;
				flashImage = null;
				titleText1Image = null;
				titleText2Image = null;
				titleText3Image = null;
				System.out.println();
				// loadRecords runs before loadMainImages, so stage select opens with the stored
				// bests and unlocks already in place.
				loadRecords();
				loadMainImages();
				break;
			case 1:
				screenState = 103;
				mode = 0;
				break;
			case 2:
				helpStartLine = 0;
				helpPage = 0;
				helpLines = wrapText(HELP_TEXTS[helpPage], screenWidth - 18);
				screenState = 102;
				returnState = 0;
				break;
			case 3:
				saveRecords();
				stopRequested = true;
				break;
			}

			break;

		case -1:
		case -3:
			// Keys -1 and -3 step back and -2 and -4 step forward through the four title items,
			// wrapping at both ends.
			titleSel--;
			if (titleSel < 0)
				titleSel = 3;
			break;
		case -2:
		case -4:
			titleSel++;
			if (titleSel > 3)
				titleSel = 0;
			break;
		}
	}

	public void handleEndingKey() {
		switch (endingState) {
		case 0:
			switch (lastKey) {

			case -7:
				freeEndingImages();
				screenState = 1;
				loadMainImages();
				break;
			}
			break;
		}
	}

	/**
	 * State 0 waits for a digit, -7 or -6; state 1 shows the mark until any key, then builds a new
	 * board; state 3 restarts after a timeout or returns to stage select after a win or loss.
	 */
	public void handleNmKey() {
		switch (nmState) {

		case 0:
			switch (lastKey) {

			case -7:
				screenState = 1;
				if (stageScore > nmTopScore) {
					nmTopScore = stageScore;
				}

				freeNmStage();
				loadMainImages();
				break;
			case -6:
				lastState = 4;
				screenState = 6;

				break;
			}

			// 数字键 1-9 选择图片
			if (48 < lastKey && 57 >= lastKey) {
				nmState = 1;
				// Codes 49 to 57 are the MIDP digit keys 1 to 9; code 53, key 5, gives nmPick 4,
				// the centre cell.
				nmPick = lastKey - 48 - 1;

				if (nmPick != nmRightPos) {
					nmRightFlag = false;

					lives--;
					if (lives < 0) {
						nmState = 3;
						stageFailed = true;

					}
				} else {
					nmRightFlag = true;

					nmStreak++;

					// The bonus is 100 plus the time left; 63 units left add 163.
					stageScore += stageBonus();

				}

				// The clock stops while the mark is shown.
				timerRunning = false;
				keyHeld = false;
				lastKey = -1;
			}

			break;
		case 1:
			if (lastKey != -1) {

				// Seven right picks (a streak above 6) move to the next picture, and wrong picks
				// do not reset the streak; past round 9, i.e. after ten pictures, the stage is
				// cleared and index 2 unlocks, which opens slot 5.
				if (nmStreak > 6) {
					nmRound++;

					if (nmRound > 9) {
						nmState = 3;
						stageUnlocked[2] = true;

						stageCleared = true;

						break;
					}

					newRound = true;
					nmStreak = 0;
				}
				// Shows the loading screen while the tiles of nmRound are rebuilt and a new board
				// is dealt.
				screenState = 7;
				this.repaintNow();
				extraWait = 4;
				loadNmStage();
				shufflePieces();

				screenState = 4;
				nmState = 0;
				timeLeft = 99;
				timerRunning = true;
				nmCursor = 0;
				nmPick = -1;
				repaintNow();

				keyHeld = false;
				lastKey = -1;

			}
			break;
		case 3:

			System.out.println("key= " + lastKey);
			System.out.println("gameOverFlag= " + this.stageFailed);
			if (lastKey == -1) {
			} else {
				// Only a timeout with lives left restarts the board; a win or a loss updates the
				// best and returns to stage select.
				if (!stageFailed && !stageCleared) {

					if (timeUp) {
						nmState = 0;
						shufflePieces();
						nmCursor = 0;
						nmPick = -1;
						timeLeft = 99;
						timerRunning = true;
						timeUp = false;
					}

				} else {
					freeNmStage();
					screenState = 1;

					if (stageScore > nmTopScore) {
						nmTopScore = stageScore;
					}
					loadMainImages();

				}
			}
			System.out.println("state= " + screenState);
			break;
		}
	}

	/**
	 * In state 0 the arrows move over the 2 × 4 board without wrapping, and confirm picks a first
	 * cell, then a second, different one whose product is checked; confirming the same cell again
	 * does nothing. State 1 waits for any key and then deals a new board.
	 */
	public void handleMulKey() {
		System.out.println("key= " + lastKey);

		switch (mulState) {
		case 0: // 在此状态下将处理新输入
			switch (lastKey) {
			case -1:
				// Keys -1 and -2 switch rows by ±4; -3 and -4 step by one and can cross from the
				// end of row 0 to the start of row 1.
				if (mulChoice > 3) {
					mulChoice = mulChoice - 4;
				}
				break;
			case -2:
				if (mulChoice < 4) {
					mulChoice = mulChoice + 4;
				}
				break;
			case -3:
				if (mulChoice > 0) {
					mulChoice--;
				}
				break;
			case -4:
				if (mulChoice < 7) {
					mulChoice++;
				}
				break;
			case -5:
			case 53:
				if (mulChosen == -1) {
					mulChosen = mulChoice;
					System.out.println("haveChooseNum=" + mulChosen);
					lastKey = -1;
					keyHeld = false;
				} else {
					if (mulChosen != mulChoice) {
						mulProduct = mulCells[mulChosen][0]
								* mulCells[mulChoice][0];
						System.out.println("mul=" + mulProduct);
						mulState = 1;
						timerRunning = false;
						// A right answer adds the bonus and is counted; the 21st (mulSolved above
						// 20) clears the stage and unlocks index 1, which opens slot 2.
						if (mulProduct == mulCells[cellCount][0]) {
							showingRight = true;

							stageScore += stageBonus();

							mulSolved++;

							if (mulSolved > 20) {
								mulState = 3;
								stageUnlocked[1] = true;

								stageCleared = true;

								break;
							}
						} else {
							showingRight = false;
							lives--;
							if (lives < 0) {
								mulState = 3;
								stageFailed = true;

							}

						}

						// Each answer refills the clock to 99.
						timeLeft = 99;
						lastKey = -1;
						keyHeld = false;

					}

				}
				break;
			case -7:

				if (stageScore > mulTopScore) {
					mulTopScore = stageScore;
				}
				freeMulStage();
				screenState = 1;
				loadMainImages();
				break;
			case -6:
				lastState = 2;
				screenState = 6;

				break;
			}
			break;
		case 1:
			if (lastKey != -1) {
				mulState = 0;
				generateNumbers();
				timerRunning = true;
			}
			break;
		case 3:
			if (lastKey == -1) {
			} else {
				if (!stageFailed && !stageCleared) {

					if (timeUp) {
						mulState = 0;

						generateNumbers();

						timeLeft = 99;
						timerRunning = true;
						timeUp = false;

					}
				} else {

					freeMulStage();

					screenState = 1;

					if (stageScore > mulTopScore) {
						mulTopScore = stageScore;
					}
					loadMainImages();
				}
			}
			break;
		}
	}

	/**
	 * State 0 (original shown) takes '*' to switch at once or -7 to leave; state 1 moves the
	 * cursor and checks guesses; state 3 restarts or leaves. Key -6 is checked after the switch,
	 * so it opens the pause menu from every state.
	 */
	public void handleDsKey() {
		switch (dsState) {
		case 0:
			switch (lastKey) {
			case 42:
				dsState = 1;
				keyHeld = false;
				lastKey = -1;
				waitTicks = 0;
				break;

			case -7:
				dsState = 0;

				if (stageScore > dsTopScore) {
					dsTopScore = stageScore;
				}

				freeDsStage();

				screenState = 1;
				loadMainImages();

				break;

			}

			break;
		case 1:
			switch (lastKey) {
			case -2:
			case 56:
				// Each press, or each frame while an arrow is held, moves the cursor by moveStep
				// pixels.
				if (cursorY < 102 - moveStep) {
					cursorY += moveStep;
				}
				break;
			case -1:
			case 50:
				if (cursorY > moveStep) {
					cursorY -= moveStep;
				}
				break;
			case -4:
			case 54:
				if (cursorX < 102 - moveStep) {
					cursorX += moveStep;
				}
				break;
			case -3:
			case 52:
				if (cursorX > moveStep) {
					cursorX -= moveStep;
				}
				break;
			case -5:
			case 53:
				// updatePieces refreshes allFound, so it must run before the check below.
				updatePieces();
				keyHeld = false;
				lastKey = -1;
				// Finding all five loads the next of the twelve levels behind the loading screen;
				// after level 11 the stage is cleared and index 0 unlocks, which opens slot 1.
				if (allFound) {
					screenState = 7;
					this.repaintNow();
					stageScore += stageBonus();
					System.out.println("FreeMemory= "
							+ Runtime.getRuntime().freeMemory());
					// The finished level's pictures are dropped before the next map loads.
					for (int a = 0; a < 7; a++) {
						stageImages[a] = null;
					}
					System.gc();
					newStage = true;
					levelIndex++;
					if (levelIndex > 11) {
						screenState = 3;
						dsState = 3;
						timerRunning = false;

						stageCleared = true;

						stageUnlocked[0] = true;
					} else {
						for (int a = 0; a < 2; a++) {
							sprites[a] = null;
						}

						extraWait = 3;
						loadDsStage();
						screenState = 3;
						dsState = 0;

						setupTransition();

						timeLeft = 99;
						timerRunning = true;
					}
				}
				break;
			case 42:
				// '*' shows the original again for 10 time units, never below 0, and run then
				// counts the 150-frame wait again.
				if (timeLeft - 10 > 0) {
					timeLeft -= 10;
				} else {
					timeLeft = 0;
				}
				dsState = 0;
				break;
			// 返回关卡选择
			case -7:
				freeDsStage();
				screenState = 1;
				loadMainImages();

				break;
			}

			break;
		case 3:
			if (lastKey == -1) {
			} else {
				if (!stageFailed && !stageCleared) {

					if (timeUp) {
						dsState = 0;
						setupTransition();
						timeLeft = 99;
						timerRunning = true;
						timeUp = false;
					}
				} else {

					freeDsStage();

					screenState = 1;

					if (stageScore > dsTopScore) {
						dsTopScore = stageScore;
					}
					loadMainImages();

				}
			}
			break;
		}
		// 系统自身菜单按键
		if (lastKey == -6) {
			// Saving 3 lets the pause menu return to the difference stage.
			lastState = 3;
			screenState = 6;
		}

	}

	/**
	 * Marks every unfound difference whose rectangle, widened by 3 px on each side, contains the
	 * cursor, so one press can mark more than one. A press that marks none costs 15 time units. A
	 * piece at x 8 with width 17 accepts cursorX from 6 to 27.
	 */
	public void updatePieces() {
		matchFound = false;
		for (int a = 0; a < 5; a++) {
			if (!pieceFound[a]
					&& cursorX > pieceX[a] - 3
					&& cursorX < pieceX[a] + pieceW[a] + 3
					&& cursorY > pieceY[a] - 3
					&& cursorY < pieceY[a] + pieceH[a] + 3) {
				pieceFound[a] = true;
				matchFound = true;
			}
		}
		if (!matchFound) {
			timeLeft -= 15;
			if (timeLeft < 0) {
				timeLeft = 0;
			}
		}

		if (lives < 0) {
			dsState = 3;

			stageFailed = true;

		}
		updateAllFound();
	}

	public void updateAllFound() {
		allFound = true;
		for (int a = 0; a < 5; a++) {
			if (!pieceFound[a]) {
				allFound = false;
				break;
			}
		}
	}

	/**
	 * Starts the stage of the chosen slot behind a loading screen, opens an unlocked ending, or
	 * moves among the seven icons. Left and right stay within a row pair; -1 and -2 move two
	 * slots, with 5 and 6 linked, so -1 from slot 3 goes to 5 and then to 6.
	 */
	public void handleStageSelectKey() {
		switch (lastKey) {

		case -7:
			screenState = 0;
			freeMainImages();
			break;
		case -6:
			lastState = 1;
			screenState = 6;
			break;
		case -5:
		case 53:
			System.out.println("csKeyProcess preess key_ok");

			switch (selectedStage) {
			case 0:
				screenState = 7;
				this.repaintNow();
				freeMainImages();
				// freeMainImages runs before loadDsStage, and setupTransition after it because it
				// reads the stageImages it built.
				loadDsStage();
				lives = 5;
				setupTransition();
				screenState = 3;

				break;
			case 1:
			case 2:
			case 5:
				System.gc();
				// An ending opens only when index slot / 2 is unlocked; selectedEnding becomes 0,
				// 1 or 2 for slots 1, 2 or 5.
				if (stageUnlocked[(selectedStage / 2)]) {
					screenState = 5;

					panelImage = null;
					switch (selectedStage) {
					case 1:
						if (stageUnlocked[0]) {
							selectedEnding = 0;
						}
						break;
					case 2:
						if (stageUnlocked[1]) {
							selectedEnding = 1;
						}
						break;
					case 5:
						if (stageUnlocked[2]) {
							selectedEnding = 2;
						}
						break;
					}

					loadEndingImages();

					break;
				}

				break;
			case 3:
				screenState = 7;
				this.repaintNow();
				freeMainImages();
				screenState = 2;
				keyHeld = false;
				lastKey = -1;
				loadMulStage();
				break;
			case 4:
				screenState = 7;
				this.repaintNow();

				loadNmStage();

				screenState = 4;
				freeMainImages();
				break;

			}
			break;

		case -3:
			if (selectedStage % 2 != 0) {
				selectedStage--;
				scrollOffset = 0;
				scrollX = -20;
			}
			break;
		case -4:
			if ((selectedStage % 2 == 0) && selectedStage != 6) {
				selectedStage++;
				scrollOffset = 0;
				scrollX = -20;
			}
			break;
		case -1:
			if (selectedStage == 5) {
				selectedStage = 6;
				scrollOffset = 0;
				scrollX = -20;
				break;
			}
			if (selectedStage < 6) {
				selectedStage += 2;
				scrollOffset = 0;
				scrollX = -20;
			}
			break;
		case -2:
			if (selectedStage == 6) {
				selectedStage = 5;
				scrollOffset = 0;
				scrollX = -20;
				break;
			}
			if (selectedStage >= 2) {
				selectedStage -= 2;
				scrollOffset = 0;
				scrollX = -20;
			}
			break;

		}
	}

	// PrepareForGamePlay
	public void setupTransition() {
		// Clears the found flags, draws a random transition from 0 to 3, wraps the original and
		// the altered picture in sprites at (3, 3), and rewrites the five difference rectangles
		// from the level tables into the coordinates of the turned 102-px picture. It also drops
		// patches 1 to 5 of stageImages, so it has to follow loadDsStage.
		for (int a = 0; a < 5; a++) {
			pieceFound[a] = false;
		}

		transition = randomInt(4);

		sprites[0] = new RotatingImage(stageImages[0], 0);
		sprites[0].setPosition(3, 3);
		System.out.println("dsTrans= " + transition);
		sprites[1] = new RotatingImage(stageImages[6], transition);

		for (int a = 0; a < 5; a++) {
			pieceX[a] = pieceXs[levelIndex][a];
			pieceY[a] = pieceYs[levelIndex][a];
			pieceW[a] = pieceWs[levelIndex][a];
			pieceH[a] = pieceHs[levelIndex][a];
			pieceOffX[a] = pieceOffXs[levelIndex][a];
			pieceOffY[a] = pieceOffYs[levelIndex][a];
		}

		int a = 0;
		int b = 0;

		// Map the difference areas onto the rotated second picture
		switch (transition) {
		// A quarter turn: (x, y) goes to (y, 102 − x − w), with width and height swapped; a 17-px
		// piece at (8, 8) moves to (8, 77).
		case 1:
			for (int e = 0; e < 5; e++) {
				a = pieceX[e];
				pieceX[e] = pieceY[e];
				pieceY[e] = 102 - (a + pieceW[e]);
				b = pieceH[e];
				pieceH[e] = pieceW[e];
				pieceW[e] = b;
			}
			break;
		// A half turn mirrors both axes: a 17-px piece at (8, 8) moves to (77, 77).
		case 2:
			for (int e = 0; e < 5; e++) {
				pieceX[e] = 102 - (pieceX[e] + pieceW[e]);
				pieceY[e] = 102 - (pieceY[e] + pieceH[e]);
			}
			break;
		// The opposite quarter turn: (x, y) goes to (102 − y − h, x); a 17-px piece at (8, 8)
		// moves to (77, 8).
		case 3:
			for (int e = 0; e < 5; e++) {
				a = pieceX[e];
				pieceX[e] = 102 - (pieceY[e] + pieceH[e]);
				pieceY[e] = a;
				b = pieceH[e];
				pieceH[e] = pieceW[e];
				pieceW[e] = b;
			}
			break;
		}

		sprites[1].setPosition(3, 3);

		for (int e = 1; e < 6; e++) {
			stageImages[e] = null;
		}

		System.gc();
	}

	/**
	 * Loads the HUD images and the staff frame that drawEnding draws; freeEndingImages releases
	 * the same set.
	 */
	public void loadEndingImages() {
		lifeIconImage = loadImage("/lifeicon.png");
		cursorImage = loadImage("/cursor.png");
		clockImage = loadImage("/clock.png");
		crossImage = loadImage("/x.png");
		staffFrameImage = loadImage("/staffframe.png");

	}

	public void freeEndingImages() {

		lifeIconImage = null;
		cursorImage = null;
		clockImage = null;
		crossImage = null;
		staffFrameImage = null;
		System.gc();
	}

	/**
	 * Cuts nine 30 × 30 tiles from the strip <nmRound + 1>.png (round 0 reads /1.png), wraps each
	 * in a RotatingImage, deals a board and starts a 99-unit clock. The HUD images load only while
	 * lifeIconImage is null.
	 */
	public void loadNmStage() {
		timeUp = false;
		stageFailed = false;
		Image imageTemp = null;
		nmState = 0;

		try {
			imageTemp = loadImage("/" + (nmRound + 1) + ".png");
			for (int a = 0; a < 9; a++) {
				pieceImages[a] = Image.createImage(30, 30);
				Graphics i = pieceImages[a].getGraphics();
				i.setClip(0, 0, 30, 30);
				// Tile a is taken from x = 30 × a of the strip.
				i.drawImage(imageTemp, -30 * a, 0, Graphics.TOP
						| Graphics.LEFT);
			}
			imageTemp = null;
			System.gc();

		} catch (Exception e) {
		}

		for (int a = 0; a < 9; a++) {
			pieceSprites[a] = new RotatingImage(pieceImages[a], randomInt(4));
		}

		imageTemp = null;
		System.gc();
		shufflePieces();
		if (lifeIconImage == null) {
			lifeIconImage = loadImage("/lifeicon.png");
			cursorImage = loadImage("/cursor.png");
			clockImage = loadImage("/clock.png");
			crossImage = loadImage("/x.png");
			wrongImage = loadImage("/wrong.png");
			rightImage = loadImage("/right.png");
		}
		timerRunning = true;
		timeLeft = 99;
	}

	public void freeNmStage() {
		lifeIconImage = null;
		cursorImage = null;
		clockImage = null;
		crossImage = null;

		for (int a = 0; a < 9; a++) {
			pieceImages[a] = null;

		}

		for (int a = 0; a < 9; a++) {
			pieceSprites[a] = null;

		}
		circleImage = null;
		wrongImage = null;
		rightImage = null;
		timerRunning = false;
		lives = 5;
		System.gc();
	}

	/**
	 * Picks the target tile nmTarget and the cell nmRightPos it must end up on, both from 0 to 7,
	 * then builds a random order of the nine cells and swaps two entries so the target tile lands
	 * on nmRightPos. Since both are drawn from 0 to 7, cell 8 is never the right answer.
	 */
	public void shufflePieces() {
		nmTarget = randomInt(8);

		nmRightPos = randomInt(8);

		nmRightFlag = false;
		int a = randomInt(4);

		System.out.println("rightImgPosition= " + nmRightPos);

		for (int b = 0; b < 9; b++) {
			nmOrder[b] = randomInt(9);
			// Draws again until the value is not among the first b entries, which gives a
			// permutation of 0 to 8.
			while (containsIndex(nmOrder[b], b)) {
				nmOrder[b] = randomInt(9);
			}

		}
		// nmRightPos is swapped into entry nmTarget, so the target piece sits on cell nmRightPos,
		// which handleNmKey checks against.
		for (int b = 0; b < 9; b++) {

			if (nmOrder[b] == nmRightPos) {
				int c = nmOrder[nmTarget];
				nmOrder[nmTarget] = nmRightPos;
				nmOrder[b] = c;
				break;
			}
		}

		for (int c = 0; c < 9; c++) {

			pieceSprites[c].setPosition(nmPositions[nmOrder[c]][0],
					nmPositions[nmOrder[c]][1]);
			// All nine tiles get the same value a.
			pieceSprites[c].setRotation(a);
		}

	}

	/**
	 * Checks only the first count entries of nmOrder, the ones already filled.
	 */
	public boolean containsIndex(int value, int count) {
		for (int c = 0; c < count; c++) {
			if (value == nmOrder[c]) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Returns null when the resource cannot be loaded, so a missing file leaves its field null.
	 */
	public Image loadImage(String path) {

		try {
			return Image.createImage(path);

		} catch (Exception e) {
			return null;

		}
	}

	/**
	 * Runs on the UI thread and only records the key; run acts on it on its next frame.
	 */
	public void keyPressed(int key) {
		keyHeld = true;
		lastKey = key;
	}

	/**
	 * Clearing on release is what stops a held arrow from moving the cursor in the difference
	 * search.
	 */
	public void keyReleased(int key) {
		keyHeld = false;
		lastKey = -1;
	}

	// 帮助文本显示：以页面为单位
	public void handleHelpKey(int key) {
		try {
			System.out.println("pageID= " + helpPage + " start_line= "
					+ helpStartLine);
			if (key == -1 || key == 50) // 向上
			{
				// From the second screen of page 0 or 3, up goes back to that page's first screen.
				if ((helpPage == 3 && helpStartLine == 8)
						|| (helpPage == 0 && helpStartLine == 8)) {
					helpStartLine = 0;
					return;
				}
				// Up from the top of page 0 wraps round to page 3.
				if (helpPage == 0 && helpStartLine == 0) {
					helpStartLine = 0;
					helpPage = 3;
					this.helpLines = wrapText(HELP_TEXTS[helpPage],
							screenWidth - 20);
					return;
				}
				helpPage--;
				if (helpPage == -1) {
					helpPage = 3;
					helpStartLine = 0;
				}

				this.helpLines = wrapText(HELP_TEXTS[helpPage], screenWidth - 18);
				return;
			} else if (key == -2 || key == 56) // 向下
			{
				// Only a page longer than one 8-line screen scrolls; a shorter one would show blank.
				if (((helpPage == 0 && helpStartLine == 0)
						|| (helpPage == 3 && helpStartLine == 0)) && helpLines.length > 8) {
					helpStartLine = 8;
					return;

				}
				helpStartLine = 0;
				helpPage++;
				if (helpPage == 4) {
					helpPage = 0;
					helpStartLine = 0;
				}
				this.helpLines = wrapText(HELP_TEXTS[helpPage], screenWidth - 20);
				return;
			}
			if (key == -7) // 返回
			{
				screenState = returnState;
				return;
			}
			if (key == -6 || key == -5) // OK,下一页
			{
				helpStartLine = 0;
				helpPage++;
				if (helpPage == 4) {
					helpPage = 0;
				}
				this.helpLines = wrapText(HELP_TEXTS[helpPage], screenWidth - 18);
				return;
			}
		} catch (Exception ee) {

			ee.printStackTrace();
		}

	}

	/**
	 * Splits source into lines narrower than maxWidth px, using the bold small font. The character
	 * that overflows starts the next line. A '\n' ends a line and is dropped. Any remainder after
	 * the last break becomes the last line.
	 */
	public static String[] wrapText(String source, int maxWidth) {
		int start = 0;//字串顯示的開頭位置
		int end = 0;//字串顯示的結束位置
		int width = 0;//字串的寬度檢測值
		Vector text = new Vector();
		Font fontHelp = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL);
		for (int nIndex = 0; nIndex < source.length(); nIndex++) {
			width += fontHelp.charWidth(source.charAt(nIndex));
			if (width < maxWidth && source.charAt(nIndex) != '\n') {
				continue;
			}
			end = nIndex;
			text.addElement(source.substring(start, end));
			start = nIndex;
			if (source.charAt(nIndex) == '\n') {
				start++;
			}
			width = 0;
		}
		// end is never more than one behind start, so the tail starts where the last line does;
		// "ab\ncd" gives "ab" in the loop and "cd" here.
		if (end < source.length()) {
			if (source.charAt(end) == '\n') {
				end++;
			}
			text.addElement(source.substring(end, source.length()));
		}
		String[] out = new String[text.size()];

		for (int nIndex = 0; nIndex < text.size(); nIndex++) {
			out[nIndex] = (String) text.elementAt(nIndex);

		}
		return out;
	}

	// Static Utilities
	public static int randomInt(int i) {

		// >>> 1 clears the sign bit, so the remainder is 0 to i − 1; i = 0 returns 0 instead of
		// dividing by zero.
		return i != 0 ? (random.nextInt() >>> 1) % i : 0;
	}

	/**
	 * Empty or blank text reads as 0.
	 */
	public static int parseIntSafe(String text) {
		if (text.trim().length() == 0) {
			return 0;
		}
		return Integer.valueOf(text).intValue();
	}

	public static String intToString(int i) {

		return String.valueOf(i);
	}

	/**
	 * Only the exact text "0" reads as false.
	 */
	public static boolean stringToBool(String text) {

		if (text.equals("0")) {

			return false;

		} else {

			return true;

		}
	}

	public static String boolToString(boolean value) {
		if (value) {

			return "1";
		} else {
			return "0";

		}

	}

	/**
	 * Deletes and recreates SAVE, then appends fourteen values in a fixed order. loadRecords reads
	 * them back by position (2 total, 4 difference best, 6 multiply best, 8 matching best, 9 to 12
	 * unlock flags), so the two methods must keep the same order.
	 */
	public void saveRecords() {

		RecordStoreHelper.deleteStore("SAVE");
		RecordStoreHelper rsManager = new RecordStoreHelper();
		rsManager.openStore("SAVE");

		rsManager.addRecord(intToString(savedProgress));
		rsManager.addRecord(intToString(totalScore));
		rsManager.addRecord(intToString(levelIndex));
		rsManager.addRecord(intToString(dsTopScore));
		System.out.println("dsTopScore= " + dsTopScore);
		rsManager.addRecord(intToString(mulSolved));
		System.out.println("mulTopScore= " + mulTopScore);

		rsManager.addRecord(intToString(mulTopScore));
		System.out.println("Record 6="
				+ (parseIntSafe(rsManager.getRecord(6))));

		rsManager.addRecord(intToString(nmRound));

		rsManager.addRecord(intToString(nmTopScore));

		for (int a = 0; a < 4; a++) {
			rsManager.addRecord(boolToString(stageUnlocked[a]));
		}
		rsManager.addRecord(boolToString(newStage));
		rsManager.addRecord(boolToString(newRound));
		System.out.println("sn=");

		RecordStoreHelper.closeStore();
	}

	/**
	 * Returns false and leaves every field as it was when SAVE holds no records; otherwise reads
	 * the total, the three bests and the unlock flags.
	 */
	public boolean loadRecords() {

		RecordStoreHelper rsManager = new RecordStoreHelper();
		rsManager.openStore("SAVE");

		if (rsManager.getRecordCount() <= 0) {
			RecordStoreHelper.closeStore();
			return false;

		} else {

			System.out.println("Record number= " + rsManager.getRecordCount());

			rsManager.openStore("SAVE");

			totalScore = parseIntSafe(rsManager.getRecord(2));

			dsTopScore = parseIntSafe(rsManager.getRecord(4));

			mulTopScore = parseIntSafe(rsManager.getRecord(6));
			System.out.println("mulTopScore= " + mulTopScore);

			nmTopScore = parseIntSafe(rsManager.getRecord(8));
			System.out.println("nmTopScore= " + nmTopScore);

			for (int a = 0; a < 4; a++) {

				stageUnlocked[a] = stringToBool(rsManager.getRecord(9 + a));

			}

			RecordStoreHelper.closeStore();

		}

		return true;
	}

	/**
	 * Counts frames and takes one unit off timeLeft every 4 frames in multiply, every 9 in
	 * difference and every 3 in matching, so 99 units last at least 19.8 s, 44.6 s and 14.9 s at
	 * 50 ms per frame. Returns true once timeLeft is 0 or less, clamping it to 0.
	 */
	public boolean tickTimer() {
		timerTicks++;

		switch (screenState) {
		case 2:
			if (timerTicks > 3) {
				timeLeft--;
				timerTicks = 0;
			}
			break;
		case 3:
			// The dsState check repeats the run loop's rule that the clock stands still while the
			// original is shown.
			if (timerTicks > 8 && dsState != 0) {
				timeLeft--;
				timerTicks = 0;
			}
			break;
		case 4:
			if (timerTicks > 2) {
				timeLeft--;
				timerTicks = 0;
			}
			break;
		}

		if (timeLeft <= 0) {
			timeLeft = 0;

			return true;
		}

		return false;
	}

	/**
	 * Ranges from 100 to 199, depending on the time left.
	 */
	public int stageBonus() {

		return (100 + timeLeft);
	}

	/**
	 * An interrupted sleep simply ends early.
	 */
	public void sleepFor(int milliseconds) {

		try {

			Thread.sleep(milliseconds);

		} catch (Exception e) {

		}

	}

	public void commandAction(Command c, Displayable s) {
	}

	/**
	 * serviceRepaints blocks until the pending paint is done, so a loading screen is already shown
	 * before slow loading starts.
	 */
	public void repaintNow() {
		this.repaint();
		this.serviceRepaints();
	}

	/**
	 * Draws the text four times, one pixel off in each direction, in outlineColor, then once on
	 * top in fillColor.
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y,
			int outlineColor, int fillColor) {

		// 外框
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);

		// 填色
		g.setColor(fillColor);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Shows up to eight lines from helpStartLine, 15 px apart, and a scrollbar whose thumb marks
	 * the page: the track is 118 px tall and the thumb 28 px, so page 2 puts the thumb at y 62.
	 */
	public void drawHelpPage(Graphics g, String[] lines) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setFont(smallFont);
		for (int i = 0; i + helpStartLine < lines.length; i++) {
			if (i >= 8)
				break;
			drawOutlinedText(g, lines[i + helpStartLine], 3, 3 + i * 15,
					0x000000, 0xFFFABA);

		}

		int scrollbar_width = 5;
		int scrollbar_height = 4;
		g.setColor(0x660000);
		g.fillRect(screenWidth - scrollbar_width - 1, scrollbar_height,
				scrollbar_width, screenHeight - (2 * scrollbar_width));

		g.setColor(0xFFFFFF);
		g.fillRect(screenWidth - scrollbar_width - 1 + 1, scrollbar_height + 2
				+ (((screenHeight - (2 * scrollbar_width)) - 4) / 4) * helpPage,
				scrollbar_width - 2, ((screenHeight - (2 * scrollbar_width)) - 4) / 4);

	}

	/**
	 * Pads i with leading zeros to the given digit count and draws each digit from digitImages,
	 * either rightwards ending at x, 7 px apart, or downwards ending at y, 10 px apart, chosen by
	 * comparing direction with horizontalNum and verticalNum.
	 */
	private void drawNumber(Graphics g, int i, int digits, int x, int y,
			boolean direction) {
		int iLength = Integer.toString(i).length();
		StringBuffer sb = new StringBuffer(digits);
		for (int nIndex = 0; nIndex < Math.abs(digits - iLength); nIndex++) {
			sb.append(0);
		}
		sb.append(i);
		String iString = sb.toString();
		for (int nIndex = 0; nIndex < digits; nIndex++) {
			String temp = iString.substring(nIndex, nIndex + 1);
			if (horizontalNum == direction) {
				g.drawImage(digitImages[Integer.parseInt(temp)], x
						- ((digits - nIndex) * 7), y, Graphics.TOP
						| Graphics.LEFT);
			} else if (verticalNum == direction) {
				g.drawImage(digitImages[Integer.parseInt(temp)], x, y
						- ((digits - nIndex) * 10), Graphics.TOP
						| Graphics.LEFT);
			}
		}
	}

	/**
	 * Draws text in smallFont lines no wider than width, breaking early at parseChar, which is
	 * skipped; line n starts at startY + n × (font height − 1 + lineSpacing). The inner loop
	 * starts at offset 1, so every line holds at least one character.
	 */
	public void drawWrappedText(Graphics g, int width, int startX, int startY,
			int lineSpacing, char parseChar, int foreColor, String text) {
		g.setColor(foreColor);
		int scanToIndex = 0; // "首端"
		int lengthText = text.length(); // 字串総長
		int endIndex = 0; // 一行 "尾端"
		int textWidth = 0; // 当下一行 字串所占的長度檢測値
		int posX = startX; // 一行 繪製字串起始点
		int posY = startY; // 當前行 繪製字串高度
		int jumpString = 0; // 換行(移位符)

		int fontHeight = smallFont.getHeight() - 1;
		// 從 "首端" 掃描至 "尾端"
		while (scanToIndex < (lengthText - 1)) {
			for (int nIndex = 1; (scanToIndex + nIndex) < lengthText; nIndex++) {
				// 檢査是否到達了 "尾端" ( 章末 )
				if ((scanToIndex + nIndex) >= (lengthText - 1)) {
					// At the end of the text the last character is included in the line.
					endIndex = nIndex + 1;
					break;
				}
				// 逐個字讀取判定是否是換行
				if (text.charAt(scanToIndex + nIndex) == parseChar) {
					endIndex = nIndex;
					jumpString = 1;
					break;
				}
				// 逐個字讀取檢測字串長
				textWidth = smallFont.substringWidth(text, scanToIndex, nIndex);
				// 字串長是否達到一行最大寬度
				int fontWidth2 = smallFont.substringWidth(text, scanToIndex,
						nIndex + 1);
				if ((textWidth <= width) && (fontWidth2 > width)) {
					// 如果是, 設定字串繪製的 "尾端"
					endIndex = nIndex;
					break;
				}
			}
			// 以 首...尾 起始與結束位置繪製一行字串
			g.drawString(text.substring(scanToIndex, scanToIndex + endIndex),
					posX, posY, Graphics.TOP | Graphics.LEFT);
			// 根據 "首端" "尾端" 設定下一行的首端
			scanToIndex += endIndex;
			// 是否必須換行?
			if (jumpString == 1) {
				scanToIndex += 1;
				jumpString = 0;
			}
			// 下一行 y
			posY += fontHeight + lineSpacing;
		}
	}
}
