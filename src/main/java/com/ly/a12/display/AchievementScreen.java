/*
 * Shows the awards earned in the last game as a row of cups with titles. It also shows two
 * buttons, one that goes to the main menu and one that starts the given level again, plus page
 * arrows when there are more cups than fit. load reads the sprites and takes four hit rectangles
 * from the layout. enter counts GameOverScreen.unlockedAwards and sets spacing and paging, and it
 * must run before onTouch or draw, since both read buttonStates. onTouch changes the button looks
 * and the page state, which draw reads on each frame.
 */
package com.ly.a12.display;

import android.opengl.GLES10;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.Draw;
import com.obvetor.framework.Sprite;
import com.obvetor.framework.TextRenderer;
import com.ly.a12.MainActivity;
import com.ly.a12.constants.GameConstants;
import com.ly.a12.game.AchievementTexts;
import com.ly.a12.game.TextUtils;
import com.ly.a12.map.MapData;
import com.ly.a12.map.MapRegistry;
import com.ly.a12.map.MapWalker;
import com.ly.a12.util.HitTest;
import com.ly.a12.util.PaymentSender;
import com.ly.a12.util.ScreenConfig;
import com.ly.a12.util.SoundManager;
import com.ly.a12.util.StringUtil;

public final class AchievementScreen extends BaseScreen {

	private MapData achievements;
	private MapWalker pageText;

	/**
	 * Rectangles read as x, y, width, height. Entries 0 and 1 are the previous and next page
	 * areas, and entries 2 and 3 are the two buttons.
	 */
	private int[][] buttonRects;

	/**
	 * Holds the face sprite of each button, idle or pressed, and is chosen again on every touch.
	 */
	private Sprite buttonImages[];

	private Sprite clickNoImage;

	private Sprite clickOkImage;
	private Sprite textBackImage;
	private Sprite frameImage;
	private Sprite leftArrowImage;
	private Sprite rightArrowImage;

	private Sprite[] cupImages;
	/**
	 * Page offset in screen widths: 0 on the first page and -1 after moving to the next. Each
	 * cup's x is shifted by 800 times this value.
	 */
	private int pageIndex;
	private boolean hasPrevPage = false;
	private boolean hasNextPage = false;

	/**
	 * Row of TextBack.png used for each button's label: 0 and 1 when idle, 3 and 2 while pressed.
	 */
	private int[] buttonStates;

	private final int PREV_INDEX = 0;
	private final int NEXT_INDEX = 1;
	private final int CANCEL_INDEX = 2;
	private final int OK_INDEX = 3;
	private final int SPARE_INDEX = 4;
	private int level;
	private int columnWidth;
	private int firstColumnX;
	private int cupCount;

	public AchievementScreen(int level) {

		this.level = level;
	}

	@Override
	public final void load() {
		clickNoImage = Draw.loadSprite("GameOver/ClickNo.png", GLES10.GL_LINEAR);
		clickOkImage = Draw.loadSprite("GameOver/ClickOK.png", GLES10.GL_LINEAR);
		textBackImage = Draw.loadSprite("GameOver/TextBack.png", GLES10.GL_LINEAR);
		frameImage = Draw.loadSprite("GameOver/kuang.png", GLES10.GL_LINEAR);
		leftArrowImage = Draw.loadSprite("Honor/Left.png", GLES10.GL_LINEAR);
		rightArrowImage = Draw.loadSprite("Honor/Right.png", GLES10.GL_LINEAR);
		buttonImages = new Sprite[2];

		for (int i = 0; i < buttonImages.length; i++) {
			buttonImages[i] = clickNoImage;
		}

		cupImages = new Sprite[6];
		for (int i = 0; i < 6; i++) {
			cupImages[i] = Draw.loadSprite("Honor/cup" + i + ".png", GLES10.GL_LINEAR);
		}

		achievements = new MapData("GameOver/Achievement.anu",
				TextUtils.readLines("GameOver/Achievement.txt"), (byte) 0);
		pageText = new MapWalker(achievements);

		buttonRects = new int[4][4];

		for (int i = 0; i < 4; i++) {
			buttonRects[i] = pageText.getSpriteRect(i);
		}

		SoundManager.load("Sound/Public/Bt.ogg");

		if (!MainActivity.paused) {
			SoundManager.play("Sound/Public/music.ogg", true);
		}
	}

	@Override
	public final void onKey(KeyEvent keyEvent) {
	}

	@Override
	public final void onTouch(MotionEvent motionEvent) {

		int lastX = (int) motionEvent.getX();
		int lastY = (int) motionEvent.getY();

		int action = motionEvent.getAction();

		// Both buttons go back to idle before each touch is checked, so a pressed look lasts only
		// while the finger stays on a button.
		buttonImages[0] = clickNoImage;
		buttonImages[1] = clickNoImage;
		buttonStates[0] = 0;
		buttonStates[1] = 1;

		for (int i = 2; i < 4; i++) {
			int[] rect = buttonRects[i];

			// A hit on either button returns early, so that touch never reaches the page arrow
			// checks below.
			if (!HitTest.inRect(lastX, lastY, rect[0], rect[1], rect[2], rect[3])) {
				continue;
			}

			// Any action other than a release inside a button only changes its look.
			if (action == MotionEvent.ACTION_UP) {
				switch (i) {
				case OK_INDEX: {
					SoundManager.play("Sound/Public/Bt.ogg");
					pendingSwitch = true;
					MainActivity.getCurrentView().setScreen(
							new MainMenuScreen());
					break;
				}
				default: {

					SoundManager.play("Sound/Public/Bt.ogg");

					// Restarting is held back when levelProgress.sizes[0] is 20 and the purchase
					// check for the first stage tag returns 0. In that case purchaseIndex is set
					// to 0, message code 3 is posted to the activity, and this screen stays.
					if (ModeSelectScreen.levelProgress.sizes[0] == 20
							&& new PaymentSender(MainActivity.getInstance2())
									.checkPurchase(GameConstants.stageTags[0]) == 0) {

						MainActivity.purchaseIndex = 0;

						Message message = new Message();
						message.what = 3;
						MainActivity.postMessage(message);
						return;
					} else {
						pendingSwitch = true;
						MainActivity.getCurrentView().setScreen(
								new MainGameScreen(level));
					}
				}
				}
			} else {
				buttonImages[i - 2] = clickOkImage;
				// Button 2 switches from row 0 to row 3, and button 3 switches from row 1 to row
				// 2.
				buttonStates[i - 2] = 3 - (i - 2);
			}

			return;
		}

		int[] nextRect = buttonRects[1];
		int[] prevRect = buttonRects[0];
		if (HitTest.inRect(lastX, lastY, nextRect[0], nextRect[1],
				nextRect[2], nextRect[3]) && action == MotionEvent.ACTION_UP) {
			// Moving to the next page shifts the cups one screen to the left. Only two pages are
			// tracked, so the two flags simply swap.
			if (hasNextPage) {
				SoundManager.play("Sound/Public/Bt.ogg");
				pageIndex--;
				hasNextPage = false;
				hasPrevPage = true;
			}
		} else if (HitTest.inRect(lastX, lastY, prevRect[0], prevRect[1],
				prevRect[2], prevRect[3])
				&& action == MotionEvent.ACTION_UP && hasPrevPage) {

			SoundManager.play("Sound/Public/Bt.ogg");
			pageIndex++;
			hasNextPage = true;
			hasPrevPage = false;
		}

	}

	@Override
	public final void draw(TextRenderer textRenderer) {
		pageText.draw(textRenderer, 400, 240);

		textRenderer.drawSprite(buttonImages[0], buttonRects[2][0],
				buttonRects[2][1], 4097);

		textRenderer.drawSprite(buttonImages[1], buttonRects[3][0],
				buttonRects[3][1], 4097);

		int textBackWidth = textBackImage.getWidth();
		// TextBack.png holds four stacked label rows, and h is the height of one row. Each label
		// is centered on the idle button image.
		int h = textBackImage.getHeight() >> 2;
		int buttonNoX = buttonRects[2][0]
				+ (clickNoImage.getWidth() - textBackWidth) / 2;
		int buttonNoY = buttonRects[2][1]
				+ (clickNoImage.getHeight() - h) / 2;
		int buttonOkX = buttonRects[3][0]
				+ (clickNoImage.getWidth() - textBackWidth) / 2;
		int buttonOkY = buttonRects[3][1]
				+ (clickNoImage.getHeight() - h) / 2;

		textRenderer.drawSpriteTransformed(textBackImage, 0, h * buttonStates[0],
				textBackWidth, h, 0, buttonNoX, buttonNoY);

		textRenderer.drawSpriteTransformed(textBackImage, 0, h * buttonStates[1],
				textBackWidth, h, 0, buttonOkX, buttonOkY);

		if (hasNextPage) {
			textRenderer.drawSprite(rightArrowImage, buttonRects[1][0]
					+ buttonRects[1][2] / 2, buttonRects[1][1]
					+ buttonRects[1][3] / 2, 65552);
		}

		if (hasPrevPage) {
			textRenderer.drawSprite(leftArrowImage, buttonRects[0][0]
					+ buttonRects[0][2] / 2, buttonRects[0][1]
					+ buttonRects[0][3] / 2, 65552);
		}

		// Five cups per page; each page is 800 pixels wide.
		for (int i = 0; i < cupCount; i++) {
			// For example, with firstColumnX 120 and columnWidth 140, cup 6 is column 1 of page 1
			// and sits at 1060. After moving one page it sits at 260. Cup images repeat every six.
			textRenderer.drawSprite(cupImages[i % 6], firstColumnX + (i % 5)
					* columnWidth + (i / 5) * 800 + pageIndex
					* 800, 240
					- cupImages[0].getHeight() / 4 + 10, 65552);
			textRenderer.drawSprite(frameImage, firstColumnX + (i % 5)
					* columnWidth + (i / 5) * 800 + pageIndex
					* 800,
					cupImages[0].getHeight() * 3 / 5 + 240 + 10, 65552);

			textRenderer.getPaint()
					.setTextSize(ScreenConfig.baseSize);
			// A title is wrapped to the frame width. A one-line title is drawn at the frame's y. A
			// wrapped title has its first two lines placed above and below that point, and any
			// later lines are not drawn.
			String title[] = StringUtil.wrapText(
					textRenderer.getPaint(),
					AchievementTexts.titles[GameOverScreen.unlockedAwards.get(i)],
					frameImage.getWidth());
			if (title.length == 1) {
				Draw.drawOutlinedText(textRenderer, title[0]
						, firstColumnX + (i % 5) * columnWidth + (i / 5)
								* 800
								+ pageIndex * 800,
						cupImages[0].getHeight() * 3 / 5 + 240 + 10,
						-1835082, -11391744);

			} else {
				Draw.drawOutlinedText(textRenderer, title[0]
						, firstColumnX + (i % 5) * columnWidth + (i / 5)
								* 800
								+ pageIndex * 800,
						cupImages[0].getHeight() * 3 / 4 + 240 - 15,
						-1835082, -11391744);
				Draw.drawOutlinedText(textRenderer, title[1]
						, firstColumnX + (i % 5) * columnWidth + (i / 5)
								* 800
								+ pageIndex * 800,
						cupImages[0].getHeight() * 3 / 4 + 240 + 12,
						-1835082, -11391744);

			}
			textRenderer.setColor(0xffffffff);

		}
	}

	@Override
	public final void dispose() {
		clickNoImage.release();
		clickOkImage.release();
		textBackImage.release();
		buttonImages[0].release();
		buttonImages[1].release();
		frameImage.release();
		rightArrowImage.release();
		leftArrowImage.release();
		for (int i = 0; i < 6; i++) {
			cupImages[i].release();
		}

		rightArrowImage = null;
		leftArrowImage = null;
		clickNoImage = null;
		clickOkImage = null;
		textBackImage = null;
		buttonImages[0] = null;
		buttonImages[1] = null;
		frameImage = null;
		pageText.dispose();
		achievements.release();
		achievements = null;

		pageText = null;
		MapRegistry.releaseExpired();

		SoundManager.unload("Sound/Public/music.ogg");

		SoundManager.unload("Sound/Public/Bt.ogg");
	}

	@Override
	public final void tick() {

	}

	@Override
	public final void onPause() {
		// Music is paused before the base pause, and it is started again, looped, after the base
		// resume.
		SoundManager.pause("Sound/Public/music.ogg");
		super.onPause();

	}

	@Override
	public final void onResume() {

		super.onResume();
		SoundManager.play("Sound/Public/music.ogg", true);

	}

	@Override
	public final void enter() {
		super.enter();
		buttonStates = new int[2];
		for (int i = 0; i < 2; i++) {
			buttonStates[i] = i;
		}

		cupCount = GameOverScreen.unlockedAwards.size();

		// Fewer than four cups are spaced 200 apart and centered on x 400, so three cups sit at
		// 200, 400 and 600. With four or more cups the spacing is 140, and four cups start at 190.
		// Five or more cups start at 120, and more than five also turn on the next arrow.
		if (cupCount < 4) {
			columnWidth = 200;
			firstColumnX = 400 - (cupCount - 1) * columnWidth / 2;
		} else {
			columnWidth = 200 - (6 - 4) * 30;
			firstColumnX = 400 - (cupCount - 1) * columnWidth / 2;
			if (cupCount > 4 + 5 - 4) {
				hasNextPage = true;
				firstColumnX = 400 - columnWidth * 4 / 2;
			}

		}

	}
}
