/*
 * Reads a model's dimension members from t_eb_member on each lookup and keeps nothing between
 * calls. Each public method loads the full member list of one dimension and view through
 * listMembers, then filters it in memory by id, by number, or by number plus descendants.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.enums.RangeEnum;

/**
 * 体系的维度成员，读自t_eb_member
 */
public class ModelCacheHelper implements IModelCacheHelper {

    private final Long modelId;

    public ModelCacheHelper(Long modelId) {
        this.modelId = modelId;
    }

    private List<Member> listMembers(String dimNumber, Long viewId) {
        List<Member> members = new ArrayList<>();
        String sql = "select fid, fnumber, fparentid from t_eb_member where fmodelid = ? and fdimension = ? and fviewid = ?";
        // A null viewId is queried as 0, so null and 0 read the same rows.
        try (DataSet ds = DB.queryDataSet(getClass().getName(), DBRoute.of("epm"), sql,
                new Object[]{modelId, dimNumber, viewId == null ? 0L : viewId})) {
            while (ds.hasNext()) {
                Row row = ds.next();
                members.add(new Member(row.getLong("fid"), row.getString("fnumber"), row.getLong("fparentid")));
            }
        }
        return members;
    }

    @Override
    public Member getMember(String dimNumber, Long viewId, Long memberId) {
        // Gives the first member with that id, or null when none has it.
        return listMembers(dimNumber, viewId).stream().filter(m -> m.getId().equals(memberId)).findFirst().orElse(null);
    }

    @Override
    public List<Member> getMember(String dimNumber, Long viewId, String number, int range) {
        List<Member> members = listMembers(dimNumber, viewId);
        // Only members whose number equals the one asked for start the result; a number found
        // nowhere gives an empty list.
        List<Member> result = members.stream().filter(m -> m.getNumber().equals(number)).collect(Collectors.toList());
        // Each pass adds the children of the members found so far.
        for (int i = 0; range == RangeEnum.ALL.getIndex() && i < result.size(); i++) {
            Long parentId = result.get(i).getId();
            members.stream().filter(m -> Objects.equals(m.getParentId(), parentId)).forEach(result::add);
        }
        return result;
    }

    @Override
    public List<Member> getMembers(String dimNumber, Long viewId, Collection<String> numbers) {
        // The filter runs over the members, so each one appears once however often its number is
        // listed.
        return listMembers(dimNumber, viewId).stream().filter(m -> numbers.contains(m.getNumber())).collect(Collectors.toList());
    }

    @Override
    public Member getMember(String dimNumber, String number) {
        // Looks only in view 0 and returns the first member with that number, or null.
        return getMembers(dimNumber, 0L, Collections.singletonList(number)).stream().findFirst().orElse(null);
    }
}
