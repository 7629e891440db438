package com.dorvolor.android.citybus;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all 15 carries a few stale org.apache.http classes (conn.ssl.*, params.*, conn.scheme.*),
 * which shadow httpclient 4.5's copies inside the sandbox (NoSuchFieldError: INSTANCE in
 * SSLConnectionSocketFactory). Load org.apache.http.* from the test classpath instead.
 */
public class CityBusTestRunner extends RobolectricTestRunner {
    public CityBusTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
