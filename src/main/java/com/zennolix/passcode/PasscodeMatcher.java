/*
 * Tracks progress through a fixed character sequence one character at a time; position is the
 * index last matched, -1 meaning none.
 */
package com.zennolix.passcode;

public class PasscodeMatcher {
    private static final String SEQUENCE = "0109020803070405";
    private int position = -1;

    public boolean isComplete() {
        // With 16 characters, complete means position 15.
        return position == SEQUENCE.length() - 1;
    }

    public void advance(char c) {
        // Any other char, even one equal to the first, resets to -1.
        if (c == SEQUENCE.charAt(position + 1)) {
            position++;
        } else {
            position = -1;
        }
    }
}
