/*
 * Every test therefore meets one shared server reset to its seed. When the test ends,
 * Looping.endBusyScreens runs inside that test's own sandbox.
 */
package com.renvitro.app.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric with the stand-in server: @RunWith(ImuTestRunner.class). The server starts before the first
 * sandbox (so Config reads its address) and its store is back at the seed before each test, before the
 * application is created.
 */
public class ImuTestRunner extends RobolectricTestRunner {
    public ImuTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        TestServer.get();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A class acquired by a sandbox is loaded again in that sandbox's loader. A second
        // TestServer there would have its own null static and start another server from get().
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(TestServer.class.getName())
                .doNotAcquirePackage("com.renvitro.standin")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        TestServer.get().reset();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            // Looping is reached through the test class's sandbox loader. A direct call would run
            // the runner's copy, whose ExitAppUtils is not the one the app's activities registered
            // with.
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("com.renvitro.app.testing.Looping")
                    .getMethod("endBusyScreens").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            // super.afterTest still runs when the reflective call fails.
            super.afterTest(method, bootstrappedMethod);
        }
    }
}
