package com.daldator.rotatris.context.ui.widgets.buttons;

import com.badlogic.gdx.f.a.b.j;
import com.badlogic.gdx.f.a.c.f;
import com.badlogic.gdx.f.a.g;
import com.badlogic.gdx.f.a.i;
import com.daldator.rotatris.context.ui.UI;

// button which doesn't define default appearance so, user can define it by himself. communicate only with 3 states
public class TableButton extends j {
    protected f up, checked, disabled;
    protected boolean isChecked = false, isDisabled = false;

    public TableButton(f drawableBackground) {
        this(drawableBackground, drawableBackground, drawableBackground, drawableBackground);
    }

    private TableButton(f up, f disabled) {
        this(up, up, up, disabled);
    }

    public TableButton(f up, f down, f disabled) {
        this(up, down, up, disabled);
    }

    /**
     * The down drawable is held only by the listener, so it shows while pressed and is replaced on
     * release by checked or up.
     */
    public TableButton(f up, final f down, f checked,
                       f disabled) {
        super();
        touchable = i.a;
        this.up = up;
        this.checked = checked;
        this.disabled = disabled;

        setBackground(up);
        addListener(new g() {
            @Override
            public boolean touchDown(com.badlogic.gdx.f.a.f event, float x, float y, int pointer,
                                     int button) {
                // A disabled button refuses the touch by returning false, so no touchUp follows
                // and the background stays unchanged.
                if (!TableButton.this.isDisabled) {
                    setBackground(down);

                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void touchUp(com.badlogic.gdx.f.a.f event, float x, float y, int pointer, int button) {
                if (!TableButton.this.isDisabled) {
                    // Every completed tap flips the checked state, so the button acts as a toggle
                    // and never springs back to up.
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

    public final void setChecked(boolean isChecked) {
        // While disabled, the checked state is frozen; calls made then are dropped, not queued for
        // later.
        if (!isDisabled) {
            this.isChecked = isChecked;

            if (this.isChecked) {
                setBackground(checked);
            } else {
                setBackground(up);
            }
        }
    }

    public void setDisabled(boolean isDisabled) {
        // Enabling restores checked or up from the kept isChecked flag, so a toggle survives being
        // disabled and enabled again.
        this.isDisabled = isDisabled;
        if (isDisabled) {
            touchable = i.b;
            setBackground(disabled);
        } else {
            if (isChecked) {
                setBackground(checked);
            } else {
                setBackground(up);
            }
            touchable = i.a;
        }
    }
}
