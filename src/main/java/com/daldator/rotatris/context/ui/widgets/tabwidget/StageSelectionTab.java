/*
 * Builds one tab page for a single game stage: a content table with the stage image, a details
 * table and a play button, placed over a shadow inside a widget group. The parent receives a null
 * pane and tab button, and the constructor then fills in the pane field itself. The constructor
 * does not set the play button's lock state; update() derives it from the unlock flags in the
 * settings and also refreshes the details table. Clicking play asks the Navigator to start this
 * stage with a downward transition, and clicking info opens an info dialog anchored at the info
 * button's centre.
 */
package com.daldator.rotatris.context.ui.widgets.tabwidget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameDataController;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.widgets.ActorShadow;
import com.daldator.rotatris.context.ui.widgets.StageDetailsTable;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.context.ui.widgets.buttons.LockButton;
import com.daldator.rotatris.models.globals.Globals;

public final class StageSelectionTab extends TabPane {

	private StageDetailsTable detailsTable;
	/**
	 * The play button's locked and disabled state is only set in update(), so it keeps
	 * LockButton's initial state until update() first runs.
	 */
	private LockButton button;
	/**
	 * Its own click listener reads this field; that works because clicks can only arrive after
	 * build() has assigned it.
	 */
	AdvTextButton infoButton;

	/**
	 * Chooses the image region and the unlock flag, and is the stage passed to the Navigator and
	 * to the info dialog.
	 */
	private final Globals.STAGE stage;


	public StageSelectionTab(final Globals.STAGE stage, final float tabOffset) {
		// The pane stays null here and is assigned further down once the widget group is created.
		super(null, null, tabOffset);
		this.stage = stage;

		// Create button
		AdvLabel playButtonLabel = new AdvLabel.Builder(ButtonText.getInstance()
				.get("play")).withFont(FontController.getInstance().getUbuntuM
				(80)).build();
		button = new LockButton(playButtonLabel, 80f * Values.getInstance()
				.globalScale, SkinManager.getInstance().getDrawable("ninepatch_green_patch"),
				SkinManager.getInstance().getDrawable("ninepatch_green_pressed_patch"),
				SkinManager.getInstance().getDrawable("ninepatch_green_disabled_patch"),
				new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Navigator.getInstance().playStage(stage, TransitionType.down);
			}
		});

		// Initialize widgets
		pane = new WidgetGroup();
		Table imageTable = new Table();
		Table contentTable = new Table();

		TextButton.TextButtonStyle infoButtonStyle = new TextButton.TextButtonStyle();
		infoButtonStyle.font = FontController.getInstance().getUbuntuM(80);
		infoButtonStyle.fontColor = Colors.Widgets.purple;
		AdvTextButton.Builder builder = new AdvTextButton.Builder();
		builder.text = "i";
		builder.style = infoButtonStyle;
		builder.shader = FontController.FONT_SHADER.BIG_SHADER;
		builder.pad = UI.getDefaultButtonPad();
		// The bounds are absolute inside imageTable because the button is added with addActor
		// rather than into a cell: with a width of 1080 and a scale of 1, x = 756 - 40 = 716, y =
		// 410, size 75 by 75.
		builder.bounds = new UI.Bounds(Gdx.graphics.getWidth() * 0.7f - 40f * Values.getInstance().globalScale,
				410f * Values.getInstance().globalScale,
				75f * Values.getInstance().globalScale, 75f * Values.getInstance().globalScale);
		builder.alignment = 1;
		infoButton = builder.withListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// The button's centre is taken in local coordinates and converted to stage
						// coordinates, so the dialog's scalePoint transition starts from the
						// button's on-screen centre.
						Vector2 localPosition = new Vector2(infoButton.getWidth() / 2, infoButton.getHeight() / 2);
						Vector2 stagePosition = infoButton.localToStageCoordinates(localPosition);
						PopupManager.getInstance().showInfoDialog(stagePosition.x, stagePosition.y, stage, TransitionType.scalePoint);
					}
				}).build();

		// Setup widgets
		contentTable.setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.65f);
		contentTable.setBackground(SkinManager.findDrawable("ninepatch_purple_darker_patch"));

		imageTable.setBackground(SkinManager.findDrawable("ninepatch_purple_background_patch"));
		// The region name comes from the enum name, so MEDIUM gives "medium_big", shown centred at
		// 384 scaled units square.
		imageTable.add(new AdvImage.Builder().withRegion(stage.name()
				.toLowerCase() + "_big")
				.build())
				.size(Values
						.getInstance()
						.globalScale * 384f,
						Values
								.getInstance()
								.globalScale * 384f)
				.center()
				.expand();
		// The info button is only shown once the stage has a personal highscore
		if (GameDataController.getInstance().getPersonalHighscore(stage) !=
				null)
			imageTable.addActor(infoButton);

		detailsTable = new StageDetailsTable(stage);

		// Add to content table
		contentTable
				.add(imageTable)
				.height(Values
						.getInstance()
						.globalScale * 500f)
				.growX()
				.pad(Values
						.getInstance()
						.globalScale * 10f)
				.row();
		// The image row is fixed at 500 scaled units and the button row at 180, while the details
		// table grows into what remains; every row has 10 scaled units of padding.
		contentTable.add(detailsTable).grow().pad(Values.getInstance().globalScale * 10f).row();
		contentTable.add(button).height(Values.getInstance().globalScale * 180f).growX().pad(Values.getInstance().globalScale
				* 10f).row();

		// Add to main pane with shadow
		pane.setTransform(false);
		// The shadow is added before contentTable so that it is drawn beneath it, since the group
		// draws children in the order they were added.
		pane.addActor(new ActorShadow(contentTable));
		pane.addActor(contentTable);
	}


	public void update() {
		// Update button
		boolean buttonIsLocked = true;
		switch (stage) {
			case EASY:
				buttonIsLocked = !GameManager.getInstance()
						.settingsController.settings.easyUnlocked;
				break;
			case MEDIUM:
				buttonIsLocked = !GameManager.getInstance()
						.settingsController.settings.mediumUnlocked;
				break;
			case HARD:
				buttonIsLocked = !GameManager.getInstance()
						.settingsController.settings.hardUnlocked;
				break;
			default:
				break;
		}
		// Both calls use the same flag, so the lock state and the disabled state stay in step.
		button.setLocked(buttonIsLocked);
		button.setDisabled(buttonIsLocked);

		// Update details table
		detailsTable.update();
	}
}
