/*
 * Builds the command strings for a step-by-step device setup. Given the step just finished,
 * nextStep returns the following step's command prefix with an optional value appended, so
 * nextStep(Step.NAME, "9600") gives "~#&BAUD=9600". After DONE it returns null, which ends the
 * sequence.
 */
package ssg.dodladairy1.handheld

class SetUp {

    companion object {
        fun nextStep(curStep: Step, value: String? = null): String? {
            val nextCommand = when (curStep) {
                Step.NAME -> Step.BAUDRATE.command
                Step.BAUDRATE -> Step.MAXLEN.command
                Step.MAXLEN -> Step.ENDCHAR.command
                Step.ENDCHAR -> Step.CONFIG.command
                Step.CONFIG -> Step.DONE.command
                Step.DONE -> null
            }

            // A null value appends nothing, so the bare prefix is returned.
            return nextCommand?.plus(value ?: "")
        }
    }

    enum class Step(val command: String) {
        NAME("~#&N="),
        BAUDRATE("~#&BAUD="),
        MAXLEN("~#&MAXLEN="),
        ENDCHAR("~#&ENDCHAR="),
        CONFIG("~#&CONFIG"),
        DONE("~#&DONE")
    }

    enum class Progress {
        NOT_STARTED, RUNNING, FAILED, SUCCESS
    }
}
