/*
 * Stand-in for org.apache.tools.ant.module.api.AntTargetExecutor of the NetBeans Ant
 * integration module (org-apache-tools-ant-module), which cannot run a build outside the
 * IDE's own Ant installation. This one hands the build to Apache Ant (org.apache.ant:ant)
 * in this process and shows Ant's output in the platform's output window
 * (org.openide.windows.IOProvider). Only the members BuildPerformer calls are here.
 */
package org.apache.tools.ant.module.api;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.DemuxOutputStream;
import org.apache.tools.ant.MagicNames;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.openide.execution.ExecutorTask;
import org.openide.util.RequestProcessor;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputWriter;

/**
 * <p>Runs targets of an Ant build script.</p>
 */
public final class AntTargetExecutor {

    /**
     * One build at a time: while a build runs, System.out and System.err are routed into it.
     */
    private static final RequestProcessor RP =
        new RequestProcessor(AntTargetExecutor.class.getName());

    private final Env env;

    private AntTargetExecutor(Env env) {
        this.env = env;
    }

    /**
     * @param env the environment every build of the new executor runs in
     * @return an executor for that environment
     */
    public static AntTargetExecutor createTargetExecutor(Env env) {
        return new AntTargetExecutor(env);
    }

    /**
     * <p>Start a build of the given targets, in the given order, in the background.</p>
     *
     * @param antProject the build script
     * @param targets names of the targets to run
     * @return the running build; its <code>result()</code> is 0 when the build
     *         succeeded and 1 when it failed
     */
    public ExecutorTask execute(AntProjectCookie antProject, String[] targets) {
        File buildFile = antProject.getFile();
        // One output tab per build script, cleared and shown for each build.
        InputOutput io = IOProvider.getDefault().getIO(
            buildFile.getParentFile().getName() + " (" + buildFile.getName() + ")", false);
        try {
            io.getOut().reset();
        } catch (IOException e) {
            // the old output is kept
        }
        io.select();

        Build build = new Build(buildFile, targets, env.getProperties(), io);
        BuildTask task = new BuildTask(build, io);
        task.rpTask = RP.create(task);
        task.rpTask.schedule(0);
        return task;
    }

    /**
     * <p>The environment of a build: the properties it gets as Ant user properties
     * (none by default).</p>
     */
    public static final class Env {

        private final Properties properties = new Properties();

        public Env() {
        }

        /**
         * @return the properties passed to every build, live
         */
        public Properties getProperties() {
            return properties;
        }
    }

    /**
     * One Ant run of a build script; <code>result</code> is 0 after a successful run.
     */
    private static final class Build implements Runnable {

        private final File buildFile;
        private final String[] targets;
        private final Properties properties;
        private final InputOutput io;
        int result = 1;

        Build(File buildFile, String[] targets, Properties properties, InputOutput io) {
            this.buildFile = buildFile;
            this.targets = targets;
            this.properties = properties;
            this.io = io;
        }

        public void run() {
            Project project = new Project();
            project.addBuildListener(new OutputWindowLogger(io));

            // As Ant's own launcher does, output that tasks print (javac's messages) goes
            // to the build log while the build runs.
            PrintStream oldOut = System.out;
            PrintStream oldErr = System.err;
            System.setOut(new PrintStream(new DemuxOutputStream(project, false), true));
            System.setErr(new PrintStream(new DemuxOutputStream(project, true), true));

            Throwable error = null;
            try {
                project.fireBuildStarted();
                project.init();
                Enumeration names = properties.propertyNames();
                while (names.hasMoreElements()) {
                    String name = (String) names.nextElement();
                    project.setUserProperty(name, properties.getProperty(name));
                }
                project.setUserProperty(MagicNames.ANT_FILE, buildFile.getAbsolutePath());
                project.setUserProperty(MagicNames.ANT_FILE_TYPE, MagicNames.ANT_FILE_TYPE_FILE);
                ProjectHelper.configureProject(project, buildFile);
                project.executeTargets(new Vector(Arrays.asList(targets)));
            } catch (RuntimeException e) {
                error = e;
            } catch (Error e) {
                error = e;
            } finally {
                System.setOut(oldOut);
                System.setErr(oldErr);
                project.fireBuildFinished(error);
                io.getOut().flush();
                io.getErr().flush();
            }
            result = error == null ? 0 : 1;
        }
    }

    /**
     * Ant's default log format, written to the output window: errors to its error
     * stream, everything else to its output stream.
     */
    private static final class OutputWindowLogger extends DefaultLogger {

        private final InputOutput io;

        OutputWindowLogger(InputOutput io) {
            this.io = io;
            setMessageOutputLevel(Project.MSG_INFO);
        }

        protected void printMessage(String message, PrintStream stream, int priority) {
            OutputWriter w = priority == Project.MSG_ERR ? io.getErr() : io.getOut();
            w.println(message);
        }
    }

    /**
     * The task handed to the caller: finished when the build is over.
     */
    private static final class BuildTask extends ExecutorTask {

        private final Build build;
        private final InputOutput io;
        RequestProcessor.Task rpTask;

        BuildTask(Build build, InputOutput io) {
            super(build);
            this.build = build;
            this.io = io;
        }

        /**
         * A running build cannot be stopped; one that has not started yet is dropped and
         * counts as failed.
         */
        public void stop() {
            if (rpTask.cancel()) {
                notifyFinished();
            }
        }

        public int result() {
            waitFinished();
            return build.result;
        }

        public InputOutput getInputOutput() {
            return io;
        }
    }
}
