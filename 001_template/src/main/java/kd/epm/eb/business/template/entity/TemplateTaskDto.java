/*
 * Carries one template's id, name and member scope (dimension number -> member numbers) in final
 * fields. The map is stored as passed, so later changes to it show through getMemberScope.
 */
package kd.epm.eb.business.template.entity;

import java.util.Map;
import java.util.Set;

/**
 * 模板及其维度成员范围
 */
public class TemplateTaskDto {

    private final long id;
    private final String name;
    private final Map<String, Set<String>> memberScope;

    public TemplateTaskDto(long id, String name, Map<String, Set<String>> memberScope) {
        this.id = id;
        this.name = name;
        this.memberScope = memberScope;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<String, Set<String>> getMemberScope() {
        return memberScope;
    }
}
