package com.lanrolor.holosens.webkit

import com.lanrolor.holosens.widget.DialogFragmentProgress

/**
 * Every invocation builds a fresh dialog fragment, and no instance is shared.
 */
internal object DialogFragmentProgressFactory : Function0<DialogFragmentProgress> {
    override fun invoke(): DialogFragmentProgress {
        return DialogFragmentProgress()
    }
}
