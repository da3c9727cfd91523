/*
 * Reflection helpers. instanceofObj checks a class against the set of all its supertypes, which
 * the recursive getSuperClass collects. getChildClassList walks a tree of compiled .class files,
 * turns each path into a class name, loads it, and keeps the subclasses of a base type.
 */
package android.enhance.wzlong.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @描述: java类处理工具
 */
public class ClassUtil {
    
    private ClassUtil() {
        
    }

    /**
     * Adds the superclass chain and every implemented interface, recursing into each so
     * superinterfaces are included; the set drops an interface reached along several paths.
     */
    private static void getSuperClass(Class<?> c, Set<Class<?>> ret) {
        if ((c == null) || (ret == null)) return;

        Class<?> sup = c.getSuperclass();
        if (sup != null) {
            ret.add(sup);
            getSuperClass(sup, ret);
        }
        Class<?>[] ifs = c.getInterfaces();
        if ((ifs != null) && (ifs.length > 0)) {
            for (int i = 0; i < ifs.length; i++) {
                ret.add(ifs[i]);
                getSuperClass(ifs[i], ret);
            }
        }

    }

    /**
     * @描述: obj 是否属于 clazz (包括object,clazz的继承树和接口)
     */
    public static final boolean instanceofObj(Object obj, Class<?> clazz) {
        return instanceofObj(obj == null ? null : obj.getClass(), clazz);
    }

    /**
     * @描述: objClass 是否属于 clazz (包括objClass, clazz的继承树和接口)
     */
    public static final boolean instanceofObj(Class<?> objClass, Class<?> clazz) {
        if ((objClass == null) || (clazz == null)) return false;

        Set<Class<?>> cs = new HashSet<Class<?>>();
        cs.add(objClass);
        getSuperClass(objClass, cs);
        // Interfaces have no superclass, so Object would never enter the set through them; adding
        // it makes every non-null class count as an Object. objClass itself is in the set too, so
        // equal classes match.
        cs.add(Object.class);
        return cs.contains(clazz);
    }

    private static final <T> void getChildClassList(List<Class<? extends T>> ret, File classDirs, String parentDirectory,
            Class<T> base) {
        if (classDirs.isDirectory()) {
            for (File resp : classDirs.listFiles()) {
                getChildClassList(ret, resp, parentDirectory, base);
            }
            return;
        }

        try {
            if (classDirs.getPath().indexOf(".class") != -1) {
                // For example, parentDirectory C:\out\ and file C:\out\a\B.class give a.B. Only
                // the platform separator is turned into dots.
                String className = classDirs.getPath().replace(parentDirectory, "").replace(".class", "")
                        .replace(File.separator, ".");

                // 转化为class,判断是否为基类的子类class
                @SuppressWarnings("unchecked")
                Class<? extends T> clazz = (Class<? extends T>) Class.forName(className);
                // Class.forName also initializes the class, running its static initializers.
                // asSubclass throws ClassCastException for an unrelated class, and that catch,
                // like the one for any other Exception, just skips the file; Errors such as
                // NoClassDefFoundError are not caught.
                clazz.asSubclass(base);
                // 排除基类
                if (clazz != base) {
                    ret.add(clazz);
                }
            }
        } catch (ClassNotFoundException e) {
        } catch (ClassCastException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Returns an empty list when packagePath does not exist. Otherwise it returns subclasses of
     * base, base excluded, found anywhere below the path in the order files are listed; names
     * resolve only if packagePath is a classpath root.
     */
    public static final <T> List<Class<? extends T>> getChildClassList(String packagePath, Class<T> base) {
        List<Class<? extends T>> ret = new ArrayList<>();
        File classDirs = new File(packagePath);
        if (classDirs.exists()) {
            // The root path plus the platform separator is what gets stripped, so class names are relative to
            // packagePath.
            getChildClassList(ret, classDirs, classDirs.getPath() + File.separator, base);
        }
        return ret;
    }
}
