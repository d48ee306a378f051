package com.lanrolor.holosens

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Each test's application starts as in a new process: without the uncaught-exception handler of an
 * earlier test's application, which the new one would wrap (AppApplication hands each crash on to
 * the handler it found, as a device's process does).
 */
class NewProcess : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = Thread.setDefaultUncaughtExceptionHandler(null)
}
