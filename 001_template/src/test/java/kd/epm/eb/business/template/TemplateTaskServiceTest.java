/*
 * Checks TemplateTaskService against the example rows. It tests which task lists and schemes a
 * template is linked to, and the member scope built with and without resolving variables. Each
 * test starts from freshly loaded data. scope() loads templates by id and indexes the returned
 * DTOs by template id.
 */
package kd.epm.eb.business.template;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.ExampleData;
import kd.epm.eb.business.template.entity.TemplateTaskDto;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TemplateTaskServiceTest {

    private final TemplateTaskService service = TemplateTaskService.getInstance();

    @BeforeEach
    void load() throws Exception {
        ExampleData.load();
    }

    private static List<DynamicObject> templates(Long... ids) {
        // loadFromCache returns a map keyed by id, so only its values are copied into the list.
        return List.copyOf(BusinessDataServiceHelper.loadFromCache("eb_reporttemplate", new QFilter("id", "in", List.of(ids)).toArray()).values());
    }

    private Map<Long, Map<String, Set<String>>> scope(boolean needAnalyzeVar, Long... ids) {
        // toMap throws on a duplicate key, so each template must yield exactly one DTO.
        return service.getTemplateOrTaskScope(templates(ids), 51L, needAnalyzeVar).stream()
                .collect(Collectors.toMap(TemplateTaskDto::getId, TemplateTaskDto::getMemberScope));
    }

    @Test
    void listsTaskListsOnceAndSchemes() {
        // Expects a single id each, so a task list that appears in several rows must be collapsed
        // to one.
        assertEquals(Set.of(1001L), service.listTaskIds(1L));
        assertEquals(Set.of(2001L), service.listRptSchemaIds(1L));
    }

    @Test
    void scopeAddsTaskAndSchemeOrgsOnlyWhenEntityIsThere() {
        Map<Long, Map<String, Set<String>>> scope = scope(true, 1L, 2L, 3L, 5L);
        // Template 1 quotes E1 (E1, E11 in view 0); its task process adds E2 in view 5 (E2, E21, E1).
        assertEquals(Map.of("Entity", Set.of("E1", "E11", "E2", "E21"), "Account", Set.of("A", "A1", "A2")), scope.get(1L));
        // Template 2: $org and $acct from task list 1002 (E11, A2) and scheme 2002 (A1; $org left out), plus orgs.
        assertEquals(Map.of("Entity", Set.of("E1", "E11", "E2", "E21"), "Account", Set.of("A1", "A2"), "BudgetPeriod", Set.of("P1")), scope.get(2L));
        // Template 3 has no Entity dimension, so no task or scheme orgs are added to it.
        assertEquals(Map.of("Account", Set.of("A2")), scope.get(3L));
        // A template that quotes nothing still gets an entry, as an empty map.
        assertEquals(Map.of(), scope.get(5L));
    }

    @Test
    void scopeWithoutResolvingVariablesKeepsPlainDimensionsAndDropsEmptyEntity() {
        Map<Long, Map<String, Set<String>>> scope = scope(false, 2L, 4L);
        // Without resolving variables, dimensions quoted only through variables (Entity, Account)
        // drop out entirely instead of staying empty.
        assertEquals(Map.of("BudgetPeriod", Set.of("P1")), scope.get(2L));
        // Template 4's Entity resolves to nothing and is dropped, leaving only Account.
        assertEquals(Map.of("Account", Set.of("A1")), scope.get(4L));
    }

    @Test
    void templateScopeWithAndWithoutVariables() {
        DynamicObject template = templates(2L).get(0);
        // getTemplateScope keeps Entity and Account as empty sets when their variables are
        // unresolved, while getTemplateScopeNoVar leaves them out.
        assertEquals(Map.of("Entity", Set.of(), "Account", Set.of(), "BudgetPeriod", Set.of("P1")), service.getTemplateScope(template));
        assertEquals(Map.of("BudgetPeriod", Set.of("P1")), service.getTemplateScopeNoVar(template));
    }
}
