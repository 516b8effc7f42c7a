package locker.android.lockpattern.widget;

import java.util.List;

/** Stand-in for the pattern library's pattern-to-string helper. */
public final class LockPatternUtils {

    private LockPatternUtils() {
    }

    /** Each cell as the digit row * 3 + column + 1, e.g. the top row left to right is "123". */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        if (pattern != null) {
            for (LockPatternView.Cell cell : pattern) {
                sb.append(cell.getRow() * 3 + cell.getColumn() + 1);
            }
        }
        return sb.toString();
    }
}
