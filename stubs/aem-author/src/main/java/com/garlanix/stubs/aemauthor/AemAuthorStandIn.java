/*
 * STAND-IN for an AEM author instance, which can't run here. Built on AEM Mocks with the JCR mock, it
 * does AEM's part for the connector bundle and no more: the author run mode, the content, the OSGi
 * configurations, the bundle's components activated from its DS descriptors, replication events
 * through the EventAdmin and workflow processes run as the workflow engine runs them. Like AEM, it
 * takes the bundle from its class path rather than depending on it.
 */
package com.garlanix.stubs.aemauthor;

import com.adobe.granite.workflow.WorkflowException;
import com.adobe.granite.workflow.WorkflowSession;
import com.adobe.granite.workflow.exec.WorkItem;
import com.adobe.granite.workflow.exec.WorkflowData;
import com.adobe.granite.workflow.exec.WorkflowProcess;
import com.adobe.granite.workflow.metadata.MetaDataMap;
import com.day.cq.contentsync.handler.util.RequestResponseFactory;
import com.day.cq.replication.ReplicationAction;
import com.day.cq.replication.ReplicationActionType;
import com.day.cq.replication.ReplicationStatus;
import com.google.gson.Gson;

import io.wcm.testing.mock.aem.junit5.AemContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.sling.api.resource.ModifiableValueMap;
import org.apache.sling.api.resource.PersistenceException;
import org.apache.sling.api.resource.Resource;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.engine.SlingRequestProcessor;
import org.apache.sling.testing.mock.osgi.ReferenceViolationException;
import org.apache.sling.testing.mock.sling.ResourceResolverType;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.event.EventAdmin;

/**
 * An author instance with the connector bundle installed, driven by commands on standard input.
 */
public class AemAuthorStandIn {

    /**
     * The symbolic name of the connector bundle.
     */
    public static final String BUNDLE_SYMBOLIC_NAME = "com.garlanix.aem";

    private static final Pattern IMPLEMENTATION = Pattern.compile("<implementation class=\"([^\"]+)\"");
    private static final String CONFIG_SUFFIX = ".cfg.json";

    private final AuthorContext context = new AuthorContext();

    /**
     * AEM Mocks' context, set up here rather than by a test extension.
     */
    private static class AuthorContext extends AemContext {
        AuthorContext() {
            super(ResourceResolverType.JCR_MOCK);
            setUpContext();
        }
    }

    public AemAuthorStandIn() {
        context.runMode("author");
        context.registerService(SlingRequestProcessor.class, new PageRenderer());
        context.registerService(RequestResponseFactory.class, new StandInRequestResponseFactory(context.resourceResolver()));
    }

    public AemContext context() {
        return context;
    }

    /**
     * Loads the content under /content, and each file of the assets folder as the original of the
     * DAM asset at the same path under /content/dam.
     */
    public void loadContent(Path contentFile, Path assetsFolder) throws IOException {
        try (InputStream stream = Files.newInputStream(contentFile)) {
            context.load().json(stream, "/content");
        }
        List<Path> assets;
        try (Stream<Path> files = Files.walk(assetsFolder)) {
            assets = files.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path asset : assets) {
            String assetPath = "/content/dam/" + assetsFolder.relativize(asset).toString().replace('\\', '/');
            String mimeType = Files.probeContentType(asset);
            try (InputStream stream = Files.newInputStream(asset)) {
                context.load().binaryFile(stream, assetPath + "/jcr:content/renditions/original",
                        mimeType == null ? "application/octet-stream" : mimeType);
            }
        }
    }

    /**
     * Applies an OSGi configuration, as a {@code <pid>.cfg.json} file of AEM does.
     */
    public void configure(String pid, Map<String, Object> properties) throws IOException {
        context.getService(ConfigurationAdmin.class).getConfiguration(pid).update(new Hashtable<>(properties));
    }

    /**
     * Activates every component the bundle's DS descriptors declare, each once the services it
     * references are there. A component that does not activate is reported with the reason.
     *
     * @return the implementation classes of the components that activated
     */
    public List<String> activateBundle() throws IOException {
        List<String> pending = componentClasses();
        List<String> activated = new ArrayList<>();
        Map<String, String> reasons = new HashMap<>();
        boolean progress = true;
        while (progress) {
            progress = false;
            for (Iterator<String> it = pending.iterator(); it.hasNext(); ) {
                String className = it.next();
                try {
                    context.registerInjectActivateService(Class.forName(className));
                    activated.add(className);
                    System.out.println("[aem] activated " + className);
                    it.remove();
                    progress = true;
                } catch (ReferenceViolationException e) {
                    // Tried again once another component has activated.
                    reasons.put(className, e.getMessage());
                } catch (ClassNotFoundException | RuntimeException | LinkageError e) {
                    System.out.println("[aem] NOT activated " + className + ": " + ExceptionUtils.getRootCauseMessage(e));
                    it.remove();
                }
            }
        }
        pending.forEach(className -> System.out.println("[aem] NOT activated " + className + ": " + reasons.get(className)));
        return activated;
    }

    private List<String> componentClasses() throws IOException {
        Enumeration<URL> manifests = getClass().getClassLoader().getResources("META-INF/MANIFEST.MF");
        for (URL url : Collections.list(manifests)) {
            Manifest manifest;
            try (InputStream stream = url.openStream()) {
                manifest = new Manifest(stream);
            }
            String symbolicName = manifest.getMainAttributes().getValue("Bundle-SymbolicName");
            if (symbolicName == null || !symbolicName.split(";")[0].trim().equals(BUNDLE_SYMBOLIC_NAME)) {
                continue;
            }
            List<String> classNames = new ArrayList<>();
            for (String descriptor : manifest.getMainAttributes().getValue("Service-Component").split(",")) {
                try (InputStream stream = new URL(url, "../" + descriptor.trim()).openStream()) {
                    Matcher matcher = IMPLEMENTATION.matcher(IOUtils.toString(stream, StandardCharsets.UTF_8));
                    if (matcher.find()) {
                        classNames.add(matcher.group(1));
                    }
                }
            }
            return classNames;
        }
        throw new IllegalStateException("The bundle " + BUNDLE_SYMBOLIC_NAME + " is not on the class path.");
    }

    /**
     * Replicates a path as AEM does: the replication status is written on its content, the
     * replication event is sent, and a deleted resource is removed after its event.
     */
    public void replicate(ReplicationActionType type, String path) throws PersistenceException {
        ResourceResolver resourceResolver = context.resourceResolver();
        Resource content = resourceResolver.getResource(path + "/jcr:content");
        if (type != ReplicationActionType.DELETE && content != null) {
            ModifiableValueMap properties = content.adaptTo(ModifiableValueMap.class);
            properties.put(ReplicationStatus.NODE_PROPERTY_LAST_REPLICATION_ACTION, type.getName());
            properties.put(ReplicationStatus.NODE_PROPERTY_LAST_REPLICATED, Calendar.getInstance());
            resourceResolver.commit();
        }
        context.getService(EventAdmin.class).sendEvent(new ReplicationAction(type, path).toEvent());
        Resource resource = resourceResolver.getResource(path);
        if (type == ReplicationActionType.DELETE && resource != null) {
            resourceResolver.delete(resource);
            resourceResolver.commit();
        }
    }

    /**
     * Runs the workflow process of the given label on a payload, as the workflow engine runs a
     * process step.
     */
    public void runWorkflow(String processLabel, String payloadType, String payload) throws WorkflowException {
        WorkflowProcess[] processes = context.getServices(WorkflowProcess.class, "(process.label=" + processLabel + ")");
        if (processes.length == 0) {
            System.out.println("[aem] no workflow process '" + processLabel + "' is active");
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("getPayloadType", payloadType);
        data.put("getPayload", payload);
        WorkItem workItem = answering(WorkItem.class, Collections.singletonMap("getWorkflowData", answering(WorkflowData.class, data)));
        processes[0].execute(workItem, answering(WorkflowSession.class, Collections.emptyMap()),
                answering(MetaDataMap.class, Collections.emptyMap()));
    }

    /**
     * An object of the workflow API that answers only the given methods.
     */
    private static <T> T answering(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (answers.containsKey(method.getName())) {
                return answers.get(method.getName());
            }
            if (method.getName().equals("toString")) {
                return type.getSimpleName() + answers;
            }
            throw new UnsupportedOperationException(method.getName() + " is not part of the stand-in.");
        }));
    }

    /**
     * Starts the stand-in: {@code <content.json> <assets folder> <configuration folder>}, then
     * reads commands from standard input until its end.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: <content.json> <assets folder> <configuration folder of <pid>.cfg.json files>");
            System.exit(2);
        }
        AemAuthorStandIn standIn = new AemAuthorStandIn();
        standIn.loadContent(Paths.get(args[0]), Paths.get(args[1]));
        List<Path> configurations;
        try (Stream<Path> files = Files.list(Paths.get(args[2]))) {
            configurations = files.filter(file -> file.toString().endsWith(CONFIG_SUFFIX)).sorted().collect(Collectors.toList());
        }
        for (Path configuration : configurations) {
            try (Reader reader = Files.newBufferedReader(configuration)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> properties = new Gson().fromJson(reader, Map.class);
                String fileName = configuration.getFileName().toString();
                standIn.configure(fileName.substring(0, fileName.length() - CONFIG_SUFFIX.length()), properties);
            }
        }
        standIn.activateBundle();
        System.out.println("[aem] ready: activate|deactivate|delete <path>, rebuild, reindex <path>");

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            String[] command = line.trim().split("\\s+", 2);
            try {
                standIn.run(command[0], command.length > 1 ? command[1] : "");
            } catch (Exception e) {
                System.out.println("[aem] " + line + " failed: " + ExceptionUtils.getRootCauseMessage(e));
            }
        }
        System.exit(0);
    }

    private void run(String command, String path) throws PersistenceException, WorkflowException {
        switch (command) {
            case "activate":
                replicate(ReplicationActionType.ACTIVATE, path);
                break;
            case "deactivate":
                replicate(ReplicationActionType.DEACTIVATE, path);
                break;
            case "delete":
                replicate(ReplicationActionType.DELETE, path);
                break;
            case "rebuild":
                runWorkflow("Garlanix rebuild", "JCR_PATH", "/content");
                break;
            case "reindex":
                runWorkflow("Garlanix re-index", "JCR_PATH", path);
                break;
            case "":
                return;
            default:
                System.out.println("[aem] unknown command: " + command);
                return;
        }
        System.out.println("[aem] done: " + command + " " + path);
    }
}
