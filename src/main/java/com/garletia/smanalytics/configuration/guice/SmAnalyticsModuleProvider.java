/*
 * Hands the analytics REST handler class and the analytics service class to the base provider's
 * binding helpers from inside the Guice module configuration hook.
 */
package com.garletia.smanalytics.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.smanalytics.handlers.SmAnalyticsHandler;
import com.garletia.smanalytics.services.SmAnalyticsService;

public class SmAnalyticsModuleProvider extends BaseModuleProvider
{

    @Override
    protected void configureModule(Binder binder)
    {
        bindExternalHandler(binder, SmAnalyticsHandler.class);
        bindConcreteService(binder, SmAnalyticsService.class);
    }
}
