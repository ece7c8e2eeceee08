package com.ralsavik.toolbox.ui.screen.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the home screen
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$HomeScreenKt` {

    /**
     * Created once in this object, so every use shares one instance; false leaves it untracked,
     * since the singleton INSTANCE body captures no changing state.
     */
    internal val lambda_1: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1647018480,
            false,
            `ComposableSingletons$HomeScreenKt$1`.INSTANCE
        ) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Same pattern without a LazyItemScope receiver; the Int carries the runtime's change flags.
     */
    internal val lambda_2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1603312180,
            false,
            `ComposableSingletons$HomeScreenKt$2`.INSTANCE
        ) as Function2<Composer, Int, Unit>

    internal val lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1990147166,
            false,
            `ComposableSingletons$HomeScreenKt$3`.INSTANCE
        ) as Function2<Composer, Int, Unit>
}
