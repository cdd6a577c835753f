/*
 * Picks one label from a Strings instance by a fixed index and passes it, with the composer, to
 * w5_2.b. ButtonContentLambda is itself a function value of three arguments, so it can be passed
 * wherever that function type is expected and invoked many times. The index given at construction
 * selects the same when branch on every call, and styles is read only inside that branch. Within
 * each branch, the change mask and composer.C() decide whether composer.Q() runs or the w5_2.b
 * call does, and one invocation never runs both.
 */
package app.signin

import app.i18n.Strings
import Z.b0_2
import app.theme.AppColors
import n0.w5_2
import p0.p_2

/**
 * Both constructor values are private and fixed, so an instance cannot be moved to another branch
 * after it is created; showing a different label needs a new instance with a different index.
 */
class ButtonContentLambda(
    private val styles: Strings,
    private val index: Int
) : (b0_2, p_2, Int) -> Unit {

    /**
     * Each call is guarded by the bits of changed, and composer is forwarded unchanged as the
     * eighteenth of the twenty-one arguments to w5_2.b, so the label call works within whatever
     * composer the caller supplies.
     */
    override fun invoke(
        scope: b0_2,
        composer: p_2,
        changed: Int
    ) {
        // Each branch skips the text when nothing it reads has changed since the last composition.
        when (index) {
            // Index 0 reads firstOptionLabel straight from styles, and index 1 does the same with
            // secondOptionLabel. The later indices reach their labels one level down, through
            // styles.screen, styles.common or styles.misc.
            0 -> {
                // Masking with 0x51 keeps bits 0x01, 0x10 and 0x40, and the result equals 16 only
                // when 0x10 is set and the other two are clear. For example, changed = 0x10 gives
                // 0x10, which passes; 0x11 gives 0x11 and 0x50 gives 0x50, and both fail. Because
                // && short-circuits, composer.C() is consulted only after the mask test passes.
                if ((changed and 0x51) == 16 && composer.C()) {
                    // This runs only when both tests pass. In that case w5_2.b is not called and
                    // no label is read from styles for this invocation.
                    composer.Q()
                } else {
                    // The label goes first and the composer eighteenth. Every other argument is a
                    // null, zero or false constant, and the trailing 0, 0 and 131070 are the same
                    // in most branches. Branches 14 and 15 show that a non-zero third argument is
                    // passed with different trailing integers, 384 and 131066, so edits to the
                    // constants should be checked against those two branches.
                    w5_2.b(
                        styles.firstOptionLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 1 differs from index 0 only in reading secondOptionLabel. The guard and the
            // remaining arguments are the same.
            1 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.secondOptionLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 2 is one of two branches that read through styles.screen. Here it reads
            // buttonLabel, with the same default arguments as index 0.
            2 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.screen.buttonLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // common.altLabel is shown for indices 3, 8, 11, 17 and 19. Changing the text for only
            // one of them means giving that branch a different property, because they share the
            // same source.
            3 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.altLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // common.mainLabel is shared by indices 4, 5, 6, 9, 10, 12, 13, 16, 18, 20 and 22, the
            // largest group here. Each of those branches repeats the full call, so changing the
            // arguments for the whole group means editing eleven places.
            4 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.mainLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 5 produces exactly the same call as index 4, so an instance built with either
            // index renders identically.
            5 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.mainLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 6 is the third consecutive index that maps to common.mainLabel with
            // all-default arguments.
            6 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.mainLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 7 shows common.accentLabel with the default zero third argument. Index 15
            // shows the same label but passes AppColors.accent, so the two differ only in that
            // argument and the trailing integers.
            7 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.accentLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 8 returns to common.altLabel, matching index 3 argument for argument.
            8 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.altLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 9 is the same mainLabel call as indices 4 through 6.
            9 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.mainLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 10 is another mainLabel branch, identical to index 9.
            10 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.mainLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 11 repeats the altLabel call of indices 3 and 8.
            11 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.altLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 12 renders mainLabel with the default constants.
            12 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.mainLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 13 renders mainLabel too, so indices 12 and 13 give the same output.
            13 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.mainLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 14 is the only branch reading styles.screen.highlightedLabel. It is also one
            // of the two branches that give the third argument a real value.
            14 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    // AppColors.accent is read on every non-skipped call rather than stored at
                    // construction. Along with it, the nineteenth and twenty-first arguments
                    // become 384 and 131066 instead of 0 and 131070, and these three changes
                    // appear together in both colored branches.
                    w5_2.b(
                        styles.screen.highlightedLabel,
                        null,
                        AppColors.accent,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        384,
                        0,
                        131066
                    )
                }
            }

            15 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    // This is the same colored call as index 14, with common.accentLabel as the
                    // text. Index 7 shows that label without the color.
                    w5_2.b(
                        styles.common.accentLabel,
                        null,
                        AppColors.accent,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        384,
                        0,
                        131066
                    )
                }
            }

            // Index 16 goes back to the uncolored mainLabel call with 0, 0 and 131070 at the end.
            16 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.mainLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 17 is the fourth altLabel branch.
            17 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.altLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 18 is a mainLabel branch, identical to index 16.
            18 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.mainLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 19 is the last altLabel branch, matching index 17.
            19 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.altLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 20 is another mainLabel branch with default arguments.
            20 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.mainLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 21 is the only branch that reads styles.misc, here actionLabel. All its other
            // arguments are the defaults.
            21 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.misc.actionLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            // Index 22 is the last numbered case and the last mainLabel branch. Any larger index
            // falls through to the else branch below.
            22 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    w5_2.b(
                        styles.common.mainLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            else -> {
                // The else branch covers every index outside 0 through 22, negative values
                // included. For example, index 23 or -1 ends up here and shows common.extraLabel,
                // which no numbered branch reads.
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    // This is the same uncolored call shape as most branches, with extraLabel
                    // first and the composer eighteenth.
                    w5_2.b(
                        styles.common.extraLabel,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }
        }
    }
}
