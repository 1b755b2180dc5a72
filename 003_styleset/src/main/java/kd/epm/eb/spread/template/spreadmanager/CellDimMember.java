/*
 * Holds the member number that a row or column carries for one dimension. byDimension pairs one
 * partition entry's members with the dimension list by position.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行或列上一个维度的成员
 */
public class CellDimMember {

    private final String dimMemberNumber;

    public CellDimMember(String dimMemberNumber) {
        this.dimMemberNumber = dimMemberNumber;
    }

    public String getDimMemberNumber() {
        return dimMemberNumber;
    }

    /** The members of the partition entry at index by their dimension, empty outside the entries. */
    public static Map<String, CellDimMember> byDimension(List<String> dims, List<List<CellDimMember>> dimMems, int index) {
        Map<String, CellDimMember> members = new HashMap<>(16);
        // An index outside the entries gives an empty map, so callers may pass any row or column.
        if (index >= 0 && index < dimMems.size()) {
            // Stops at the shorter list. For example, dims [Entity, Account] with entry [E1] map
            // only Entity to E1.
            for (int i = 0; i < dims.size() && i < dimMems.get(index).size(); i++) {
                members.put(dims.get(i), dimMems.get(index).get(i));
            }
        }
        return members;
    }
}
