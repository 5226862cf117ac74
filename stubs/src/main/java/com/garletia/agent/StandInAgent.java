// Stand-in for the management agent (host): loads the plug-in, deploys the applications named in the arguments
// and serves the plug-in's handlers on localhost, port 9999 or the system property "port".
package com.garletia.agent;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.garletia.agent.external.handlers.ConfigurableExternalHandler;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.smanalytics.configuration.guice.SmAnalyticsModuleProvider;

import java.net.URI;
import java.util.Set;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.mule.runtime.module.deployment.api.DeploymentServiceAware;
import org.mule.runtime.module.deployment.api.InMemoryDeploymentService;

public final class StandInAgent
{
    private static final Logger LOGGER = LogManager.getLogger(StandInAgent.class);

    public static void main(String[] args)
    {
        start(Integer.getInteger("port", 9999), args);
    }

    static InMemoryDeploymentService start(int port, String... appNames)
    {
        Injector injector = Guice.createInjector(new SmAnalyticsModuleProvider());
        Set<ConfigurableAgentService> services = injector.getInstance(Key.get(new TypeLiteral<Set<ConfigurableAgentService>>() {}));
        Set<ConfigurableExternalHandler> handlers = injector.getInstance(Key.get(new TypeLiteral<Set<ConfigurableExternalHandler>>() {}));

        InMemoryDeploymentService deploymentService = new InMemoryDeploymentService();
        for (ConfigurableAgentService service : services)
        {
            if (service instanceof DeploymentServiceAware)
            {
                ((DeploymentServiceAware) service).setDeploymentService(deploymentService);
            }
            service.doStart();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> services.forEach(ConfigurableAgentService::doStop)));
        for (String appName : appNames)
        {
            deploymentService.deploy(appName);
        }

        URI address = URI.create("http://localhost:" + port + "/");
        JdkHttpServerFactory.createHttpServer(address, new ResourceConfig().registerInstances(handlers.toArray()).register(JacksonFeature.class));
        LOGGER.info("Agent listening on " + address);
        return deploymentService;
    }
}
