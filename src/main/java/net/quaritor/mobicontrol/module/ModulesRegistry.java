package net.quaritor.mobicontrol.module;

import android.content.Context;

import com.google.inject.AbstractModule;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.api.ApiConfiguration;
import net.quaritor.mobicontrol.util.Assert;

/**
 * All known module classes by {@link Id}. For a configuration it picks, per id, the compatible
 * module that sorts first; an id without a compatible module is left out.
 */
public class ModulesRegistry {
    private final ModuleConfigurationReader reader;
    private final Map<String, List<ModuleConfiguration>> modulesById = new LinkedHashMap<String, List<ModuleConfiguration>>();

    public ModulesRegistry(final ModuleConfigurationReader reader) {
        Assert.notNull(reader, "reader parameter can't be null.");
        this.reader = reader;
    }

    public void add(final Class<? extends AbstractModule> moduleClass) {
        final ModuleConfiguration configuration = reader.read(moduleClass);
        List<ModuleConfiguration> candidates = modulesById.get(configuration.getId());
        if (candidates == null) {
            candidates = new ArrayList<ModuleConfiguration>();
            modulesById.put(configuration.getId(), candidates);
        }
        candidates.add(configuration);
    }

    /**
     * The module classes chosen for the configuration, one per id, in registration order of ids.
     */
    public List<Class<? extends AbstractModule>> getModuleClasses(final ApiConfiguration configuration) {
        final List<Class<? extends AbstractModule>> result = new ArrayList<Class<? extends AbstractModule>>();
        for (final List<ModuleConfiguration> candidates : modulesById.values()) {
            ModuleConfiguration best = null;
            for (final ModuleConfiguration candidate : candidates) {
                if (candidate.isCompatibleWith(configuration) && (best == null || candidate.compareTo(best) < 0)) {
                    best = candidate;
                }
            }
            if (best != null) {
                result.add(best.getModuleClass());
            }
        }
        return result;
    }

    /**
     * Instances of the chosen modules. A module with a (Context) constructor is given the context,
     * any other is made with its no-argument constructor.
     */
    public List<AbstractModule> createModules(final Context context, final ApiConfiguration configuration) {
        final List<AbstractModule> modules = new ArrayList<AbstractModule>();
        for (final Class<? extends AbstractModule> moduleClass : getModuleClasses(configuration)) {
            modules.add(instantiate(context, moduleClass));
        }
        return modules;
    }

    private static AbstractModule instantiate(final Context context, final Class<? extends AbstractModule> moduleClass) {
        try {
            try {
                final Constructor<? extends AbstractModule> constructor = moduleClass.getConstructor(Context.class);
                return constructor.newInstance(context);
            } catch (NoSuchMethodException e) {
                return moduleClass.getConstructor().newInstance();
            }
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create module " + moduleClass.getName(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Cannot create module " + moduleClass.getName(), e.getCause());
        }
    }
}
