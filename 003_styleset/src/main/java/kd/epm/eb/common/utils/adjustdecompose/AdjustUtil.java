package kd.epm.eb.common.utils.adjustdecompose;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.enums.StateEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;

public class AdjustUtil {

    /** The number of the none member of a user-defined dimension. */
    public static final String NONE_NUMBER = "None";

    public static QFilter getStateFilter(StateEnum state) {
        return new QFilter("state", "=", state.getNumber());
    }

    /** The JSON of a dimension map, its keys sorted, so that equal maps give equal text. */
    public static String toJsonString(Map<String, String> dimensionMap) {
        return SerializationUtils.toJsonString(new TreeMap<>(dimensionMap));
    }

    /** A copy of the map without the user-defined dimensions that stand on their none member. */
    public static Map<String, String> removeUserdefinedNoneDimens(Map<String, String> dimensionMap, IModelCacheHelper modelCacheHelper) {
        Map<String, String> result = new HashMap<>(dimensionMap);
        result.entrySet().removeIf(entry -> NONE_NUMBER.equals(entry.getValue())
                && Arrays.stream(SysDimensionEnum.values()).noneMatch(dim -> dim.getNumber().equals(entry.getKey())));
        return result;
    }
}
