/*
 * Keeps one member helper per model id for the whole process, made on first request.
 */
package kd.epm.eb.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.eb.common.cache.impl.ModelCacheHelper;

public class ModelCacheContext {

    private static final Map<Long, IModelCacheHelper> HELPERS = new ConcurrentHashMap<>();

    public static IModelCacheHelper getOrCreate(Long modelId) {
        // computeIfAbsent is atomic on ConcurrentHashMap, so concurrent callers for one id share
        // one helper; a null id throws.
        return HELPERS.computeIfAbsent(modelId, ModelCacheHelper::new);
    }
}
