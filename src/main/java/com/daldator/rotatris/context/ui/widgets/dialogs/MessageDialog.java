package com.daldator.rotatris.context.ui.widgets.dialogs;

/** A dialog with a short message */
public final class MessageDialog extends DescriptionDialog {
}
