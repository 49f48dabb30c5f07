// Stand-in for Architectury's EventResult: a listener's answer.
package dev.architectury.event;

/** Pass on, or stop with an outcome. */
public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult TRUE = new EventResult(true, true);
    private static final EventResult FALSE = new EventResult(true, false);
    private static final EventResult STOP = new EventResult(true, null);

    private final boolean interruptsFurtherEvaluation;
    private final Boolean value;

    private EventResult(boolean interrupts, Boolean value) {
        this.interruptsFurtherEvaluation = interrupts;
        this.value = value;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interruptTrue() {
        return TRUE;
    }

    public static EventResult interruptFalse() {
        return FALSE;
    }

    public static EventResult interruptDefault() {
        return STOP;
    }

    public boolean interruptsFurtherEvaluation() {
        return interruptsFurtherEvaluation;
    }

    public boolean isTrue() {
        return Boolean.TRUE.equals(value);
    }

    public boolean isFalse() {
        return Boolean.FALSE.equals(value);
    }
}
