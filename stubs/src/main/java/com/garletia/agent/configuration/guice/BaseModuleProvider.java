// Stand-in for the management agent (host).
package com.garletia.agent.configuration.guice;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.multibindings.Multibinder;
import com.garletia.agent.external.handlers.ConfigurableExternalHandler;
import com.garletia.agent.services.ConfigurableAgentService;

public abstract class BaseModuleProvider implements Module
{
    @Override
    public void configure(Binder binder)
    {
        configureModule(binder);
    }

    protected abstract void configureModule(Binder binder);

    protected void bindExternalHandler(Binder binder, Class<? extends ConfigurableExternalHandler> handlerClass)
    {
        Multibinder.newSetBinder(binder, ConfigurableExternalHandler.class).addBinding().to(handlerClass);
    }

    protected void bindConcreteService(Binder binder, Class<? extends ConfigurableAgentService> serviceClass)
    {
        binder.bind(serviceClass);
        Multibinder.newSetBinder(binder, ConfigurableAgentService.class).addBinding().to(serviceClass);
    }
}
