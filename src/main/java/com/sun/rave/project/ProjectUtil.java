package com.sun.rave.project;

import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectFactory;
import com.sun.rave.project.model.SymbolicPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.lang.model.SourceVersion;

import org.openide.cookies.TemplateFilterCookie;
import org.openide.filesystems.FileUtil;
import org.openide.util.NbBundle;

/**
 * Static helpers of the project module: the debug trace, file copy and
 * delete, names and paths derived for projects.
 */
public class ProjectUtil {

    /**
     * The system property that turns the debug trace on, e.g.
     * <code>-Drave.project.debug=true</code>.
     */
    public static final String DEBUG_PROPERTY = "rave.project.debug"; // NOI18N

    private ProjectUtil() {
    }

    /**
     * Prints a line of the module's debug trace. Nothing is printed unless the
     * system property <code>rave.project.debug</code> is true.
     */
    public static void println(String s) {
        if (Boolean.getBoolean(DEBUG_PROPERTY)) {
            System.out.println(s);
        }
    }

    /**
     * Copies a file, or a folder with all it holds. When <code>dest</code> is
     * an existing folder, <code>src</code> is copied into it under its own
     * name; otherwise it is copied to the path <code>dest</code>, replacing a
     * file there.
     *
     * @param src the file or folder to copy.
     * @param dest the folder to copy into, or the path of the copy.
     */
    public static void copyFile(File src, File dest) throws IOException {
        if (dest.isDirectory()) {
            dest = new File(dest, src.getName());
        }
        if (src.isDirectory()) {
            dest.mkdirs();
            File[] contents = src.listFiles();
            for (int i = 0; i < contents.length; i++) {
                copyFile(contents[i], dest);
            }
        } else {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dest);
                try {
                    FileUtil.copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void recursiveDelete(File file) {
        File[] contents = file.listFiles();
        if (contents != null) {
            for (int i = 0; i < contents.length; i++) {
                recursiveDelete(contents[i]);
            }
        }
        file.delete();
    }

    /**
     * Derives from a project name a name that is safe both as a Java package
     * name and as a web context path: only ASCII letters, digits and
     * underscores are kept, and a leading digit, an empty result or a Java
     * keyword gets an underscore. For example "My Project 2" gives
     * "MyProject2" and "2go" gives "_2go".
     */
    public static String deriveSafeName(String name) {
        StringBuffer safe = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
                safe.append(c);
            }
        }
        if (safe.length() == 0 || Character.isDigit(safe.charAt(0))) {
            safe.insert(0, '_');
        }
        if (SourceVersion.isKeyword(safe)) {
            safe.append('_');
        }
        return safe.toString();
    }

    /**
     * Gives the path of <code>path</code> relative to the folder
     * <code>base</code>, with "/" between its names: base "/p/web" and path
     * "/p/web/a/Page1.jsp" give "a/Page1.jsp", and the base itself gives "".
     * A path that is not under the base (or a null base) is returned as it
     * is.
     */
    public static String deriveRelativePath(String base, String path) {
        if (base != null) {
            String relPath = relativePath(new File(base), new File(path));
            if (relPath != null) {
                return relPath;
            }
        }
        return path;
    }

    /**
     * Gives a symbolic path for a file: under the project's folder it starts
     * with {project.home}, else under the tools folder with {tools.home},
     * else under the user folder with {user.home}; any other file keeps its
     * absolute path.
     *
     * @param file the file.
     * @param project the project whose folder is tried first, or null.
     */
    public static SymbolicPath deriveSymbolicPath(File file, Project project) {
        SymbolicPath[] roots = new SymbolicPath[] {
            SymbolicPath.PROJECT_ROOT, SymbolicPath.TOOL_ROOT, SymbolicPath.USER_ROOT
        };
        for (int i = 0; i < roots.length; i++) {
            // The project root resolves only with a project.
            if (roots[i] == SymbolicPath.PROJECT_ROOT && project == null) {
                continue;
            }
            String relPath = pathRelativeTo(roots[i], file, project);
            if (relPath != null) {
                String symPath = roots[i].getSymbolicPath();
                if (relPath.length() > 0) {
                    symPath += "/" + relPath;
                }
                return new SymbolicPath(symPath);
            }
        }
        return new SymbolicPath(file.getAbsolutePath());
    }

    /**
     * Gives the path of a file relative to the folder a symbolic root (such as
     * <code>SymbolicPath.TOOL_ROOT</code>) resolves to, with "/" between its
     * names, or null when the file is not under that folder.
     *
     * @param root the symbolic root.
     * @param file the file.
     * @param project the project the root is resolved for, or null.
     */
    public static String pathRelativeTo(SymbolicPath root, File file, Project project) {
        String rootPath = root.getResolvedPath(project);
        // A root that resolves to nothing, such as {project.home} without a
        // project, holds no file.
        if (rootPath == null || rootPath.length() == 0) {
            return null;
        }
        return relativePath(canonical(new File(rootPath)), canonical(file));
    }

    /**
     * Opens a resource of the module's own jar by package, name and extension,
     * e.g. com.sun.rave.project.templates, WebAppTemplate and xml give
     * com/sun/rave/project/templates/WebAppTemplate.xml. It is loaded by the
     * class loader of the factory that asks for it.
     */
    public static InputStream getISfromJarFile(ProjectFactory factory, String pkg, String name, String ext)
        throws IOException {
        String resource = pkg.replace('.', '/') + "/" + name + "." + ext;
        InputStream is = factory.getClass().getClassLoader().getResourceAsStream(resource);
        if (is == null) {
            throw new FileNotFoundException(resource);
        }
        return is;
    }

    /**
     * Gives the localized variant of a file in a folder: for the name
     * "description.html" in a Japanese locale it tries description_ja_JP.html,
     * then description_ja.html, then description.html. The first that exists
     * is returned; when none exists, the file of the plain name is.
     */
    public static File getLocalizedFile(File dir, String name) {
        String base = name;
        String ext = "";
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            base = name.substring(0, dot);
            ext = name.substring(dot);
        }
        Iterator suffixes = NbBundle.getLocalizingSuffixes();
        while (suffixes.hasNext()) {
            File file = new File(dir, base + suffixes.next() + ext);
            if (file.exists()) {
                return file;
            }
        }
        return new File(dir, name);
    }

    /**
     * @return true when the folder <code>dir</code> already holds a file or
     * folder called <code>name</code>.
     */
    public static boolean projectDirExists(String dir, String name) {
        return new File(dir, name).exists();
    }

    /**
     * Makes the cookie by which a folder node says which templates (paths in
     * the system filesystem) can be created in it.
     */
    public static TemplateFilterCookie createTemplateFilterCookie(String[] templates) {
        return new TemplateFilterCookie(templates);
    }

    /**
     * The names from <code>root</code> down to <code>file</code> joined by
     * "/", "" for the root itself, or null when the file is not under root.
     */
    private static String relativePath(File root, File file) {
        String path = "";
        for (File f = file; f != null; f = f.getParentFile()) {
            if (f.equals(root)) {
                return path;
            }
            path = (path.length() == 0) ? f.getName() : f.getName() + "/" + path;
        }
        return null;
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }
}
