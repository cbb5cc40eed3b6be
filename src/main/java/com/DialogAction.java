package com;

/**
 * The dialog button that was pressed, as MaterialDialog passes it to its ButtonClickListener.
 */
public enum DialogAction {
    POSITIVE,
    /**
     * Only these two; MaterialDialog has no neutral button.
     */
    NEGATIVE
}
