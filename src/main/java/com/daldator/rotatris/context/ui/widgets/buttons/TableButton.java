/*
 * Table-based toggle button whose look is only its background. A touch listener shows the down
 * drawable on press and flips the checked state on release. setChecked and setDisabled choose
 * between the up, checked and disabled drawables from the two flags. While disabled, touches are
 * rejected and checked changes are ignored.
 */
package com.daldator.rotatris.context.ui.widgets.buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.daldator.rotatris.context.ui.UI;

// button which doesn't define default appearance so, user can define it by himself. communicate only with 3 states
public class TableButton extends Table {
    /**
     * down is not stored here; only the listener holds it, so it shows just between press and
     * release.
     */
    protected Drawable up, checked, disabled;
    protected boolean isChecked = false, isDisabled = false;

    public TableButton(Drawable drawableBackground) {
        this(drawableBackground, drawableBackground, drawableBackground, drawableBackground);
    }

    private TableButton(Drawable up, Drawable disabled) {
        this(up, up, up, disabled);
    }

    /**
     * Passes up as the checked drawable, so checked and unchecked look the same here.
     */
    public TableButton(Drawable up, Drawable down, Drawable disabled) {
        this(up, down, up, disabled);
    }

    public TableButton(Drawable up, final Drawable down, Drawable checked,
                       Drawable disabled) {
        super();
        setTouchable(Touchable.enabled);
        this.up = up;
        this.checked = checked;
        this.disabled = disabled;

        setBackground(up);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer,
                                     int button) {
                // Returning true claims the touch so scene2d delivers touchUp to this listener; a
                // disabled button returns false and receives no touchUp.
                if (!TableButton.this.isDisabled) {
                    setBackground(down);

                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                if (!TableButton.this.isDisabled) {
                    // The release replaces the down background: a first tap ends on checked, a
                    // second tap ends on up.
                    setChecked(!TableButton.this.isChecked);

                    super.touchUp(event, x, y, pointer, button);
                }
            }
        });
    }

    private boolean isChecked() {
        return isChecked;
    }

    private void setBounds(UI.Bounds bounds) {
        super.setBounds(bounds.x, bounds.y, bounds.w, bounds.h);
    }

    public final boolean isDisabled() {
        return isDisabled;
    }

    /**
     * Ignored while disabled, so the flag and background stay as they were until
     * setDisabled(false).
     */
    public final void setChecked(boolean isChecked) {
        if (!isDisabled) {
            this.isChecked = isChecked;

            if (this.isChecked) {
                setBackground(checked);
            } else {
                setBackground(up);
            }
        }
    }

    /**
     * Re-enabling restores checked or up from the kept isChecked flag, so a button disabled while
     * checked comes back checked.
     */
    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
        if (isDisabled) {
            setTouchable(Touchable.disabled);
            setBackground(disabled);
        } else {
            if (isChecked) {
                setBackground(checked);
            } else {
                setBackground(up);
            }
            setTouchable(Touchable.enabled);
        }
    }
}
