/*
 * Works out, for each report template, which members of each dimension it covers, reading the
 * quoted members from the template's JSON and widening the entity dimension with the organisations
 * configured on its tasks and report schemes. getTemplateOrTaskScope is the entry point: it picks
 * one of three paths per template and calls the list queries and org lookups below. A map of
 * entity child sets, keyed by org view and member number, lives for one call and is shared by
 * every template and by both the task and scheme lookups, so each subtree is expanded at most once
 * per call. The service is a lazily created singleton holding no mutable state of its own.
 */
package kd.epm.eb.business.template;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.business.template.entity.TemplateTaskDto;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.base.DbUtils;
import kd.epm.eb.common.utils.base.ObjUtils;
import kd.epm.eb.common.utils.base.StrUtils;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelJSONUtil;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarCommonUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class TemplateTaskService {
	
	private static final Log log = LogFactory.getLog(TemplateTaskService.class);

	/**
	 * Holder idiom: the JVM creates the instance only when getInstance first touches this class,
	 * and class initialisation makes that creation thread-safe without locking.
	 */
	private static class InnerClass {
		private static TemplateTaskService instance = new TemplateTaskService();
	}

	public static TemplateTaskService getInstance() {
		return InnerClass.instance;
	}
	
	private TemplateTaskService() { }
	
	/**
	 * 查询template匹配的任务列表集合
	 * @param templateId
	 */
	public Set<Long> listTaskIds(long templateId){
		Set<Long> taskListIds = new HashSet<>(16);
		// Joins each task that references the template to its task row to reach the task list; the
		// result is a set, so tasks sharing a list yield one id.
		String sql = "select t.ftasklistid from t_eb_taskreftemplate templ, t_eb_task t where templ.fid = t.fid and templ.ftemplateid=?";
		
		try (DataSet ds = DB.queryDataSet(this.getClass().getName(), DBRoute.of("epm"), sql, new Object[] { templateId})){
			while(ds.hasNext()){
				Row row = ds.next();
				taskListIds.add(row.getLong("ftasklistid"));
			}
		}
		return taskListIds;
	}
	
	/**
	 * 查询template匹配的schema集合
	 * @param templateId
	 */
	public Set<Long> listRptSchemaIds(long templateId){
		Set<Long> schemaIds = new HashSet<>(16);
		// Each template-org row links the template to a scheme; duplicates collapse in the
		// returned set.
		String sql = "select fschemeid from t_eb_templateorg where ftemplateid=?";
		try (DataSet ds = DB.queryDataSet(this.getClass().getName(), DBRoute.of("epm"), sql, new Object[] { templateId })){
			while(ds.hasNext()){
				Row row = ds.next();
				schemaIds.add(row.getLong("fschemeid"));
			}
		}
		return schemaIds;
	}
	
	/***
	 * 获取模板的维度成员范围
	 * 1.未启用变量的模板取模板引用成员，实体维度补充Task或Scheme所配组织成员
	 * 2.启用变量且需解析变量的，按任务列表和方案的变量值取成员，实体维度补充Task或Scheme所配组织成员
	 * 3.启用变量但不解析变量的，只取非变量的维度成员
	 * @param templates
	 * @param businessModelId
	 * @param needAnalyzeVar 是否需要解析变量
	 */
	public List<TemplateTaskDto> getTemplateOrTaskScope(Collection<DynamicObject> templates, long businessModelId, boolean needAnalyzeVar){
		if(CollectionUtils.isEmpty(templates)){
			return Collections.emptyList();
		}
		// The model id is read from the first template only and is used for every template in the
		// collection, so callers are expected to pass templates of a single model.
		long modelId = templates.iterator().next().getLong("model.id");
		List<TemplateTaskDto> dtos = new ArrayList<>(templates.size());
		//缓存组织下级成员，进行排重
		Map<String, Set<String>> entityChildCache = Maps.newLinkedHashMap();
		for(DynamicObject template : templates){
			long templateId = template.getLong("id");
			String name = template.getString("name");
			String varbaseforeb = template.getString("varbaseforeb");
			// Anything other than "1", including null, takes the non-variable path.
			if(!"1".equals(varbaseforeb)){
				Map<String, Set<String>> templateScope = getTemplateScope(template);
				//实体维度不为空，则任务过程和表单组织下的所有成员一键添加
				getTaskAndSchemeEntityMember(modelId, templateId, templateScope, null, null, entityChildCache);
				dtos.add(new TemplateTaskDto(templateId, name, templateScope));
			}else{
				// Variable values are resolved separately for each task list and each scheme, and
				// the members from every resolution are merged per dimension into one union.
				ITemplateModel templateModel = TemplateModelJSONUtil.parseITemplateModel(template.getString("data"));
				Map<String, Set<String>> memberScope = new HashMap<>(16);
				if(needAnalyzeVar){
					Set<Long> taskListIds = listTaskIds(templateId);
					for(Long taskListId : taskListIds){
						Map<String, Map<String, String>> varValues = ReportVarUtil.getVarValueByTaskList(modelId, taskListId, templateId);
						Map<String, Collection<String>> memberMap = templateModel.retrieveQuoteMembersWithChildren(modelId, varValues);
						for(Map.Entry<String, Collection<String>> entry : memberMap.entrySet()){
							String dimNumber = entry.getKey();
							Collection<String> members = entry.getValue();
							// The initial capacity comes from the first contributing collection
							// only; later additions simply grow the set.
							Set<String> memberSet = memberScope.computeIfAbsent(dimNumber, v -> new HashSet<>(members.size()));
							memberSet.addAll(entry.getValue());
						}
					}
					// Scheme ids are queried here and passed on together with the task list ids so
					// the entity step below does not run these queries again.
					Set<Long> schemaIds = listRptSchemaIds(templateId);
					for(Long schemeId : schemaIds){
						Map<String, Map<String, String>> varValues = ReportVarUtil.getVarValuesByScheme(modelId, schemeId);
						Map<String, Collection<String>> memberMap = templateModel.retrieveQuoteMembersWithChildren(modelId, varValues);
						for(Map.Entry<String, Collection<String>> entry : memberMap.entrySet()){
							String dimNumber = entry.getKey();
							Collection<String> members = entry.getValue();
							Set<String> memberSet = memberScope.computeIfAbsent(dimNumber, v -> new HashSet<>(members.size()));
							memberSet.addAll(members);
						}
					}
					//实体维度不为空，则任务过程和表单组织下的所有成员一键添加
					getTaskAndSchemeEntityMember(modelId, templateId, memberScope, taskListIds, schemaIds, entityChildCache);
				}else{
				    // 取非变量的成员
				    memberScope = getTemplateScopeNoVar(template);
				    // 实体维度为空，则移除实体维度
				    Set<String> entityNumbers = memberScope.get(SysDimensionEnum.Entity.getNumber());
				    // An entity dimension left with no members after dropping variable dimensions
				    // is removed rather than kept as an empty set.
				    if (entityNumbers != null && entityNumbers.isEmpty()) {
				        memberScope.remove(SysDimensionEnum.Entity.getNumber());
				    }
				}
				dtos.add(new TemplateTaskDto(templateId, name, memberScope));
			}
		}
		return dtos;
	}
	
	/**
	 * Resolves every quoted member with its children, passing no variable values, and copies each
	 * dimension's collection into a mutable HashSet so the entity set can later be extended in
	 * place.
	 */
	public Map<String, Set<String>> getTemplateScope(DynamicObject template){
		String data = template.getString("data");
		// Blank data belongs to the old fixed-report format and yields an immutable empty map, so
		// no entity widening can happen on it.
		if(StringUtils.isBlank(data)){
			// 老的固定报表不处理
			log.warn("老的固定报表不处理");
			return Collections.emptyMap();
		}
		ITemplateModel templateModel = TemplateModelJSONUtil.parseITemplateModel(data);
		long modelId = template.getLong("model.id");
		Map<String, Collection<String>> dimScope = templateModel.retrieveQuoteMembersWithChildren(modelId, null);
		if(null != dimScope && !dimScope.isEmpty()){
			Map<String, Set<String>> templateDimMap = new HashMap<>(16);
			dimScope.forEach((key, value) -> {
				templateDimMap.put(key, new HashSet<String>(value));
			});
			return templateDimMap;
		}
		log.warn("维度范围为空");
		return Collections.emptyMap();
	}
	
	// 取非变量的维度成员（引用了变量的维度不返回）
	public Map<String, Set<String>> getTemplateScopeNoVar(DynamicObject template) {
		String data = template.getString("data");
		if (StringUtils.isBlank(data)) {
			// 老的固定报表不处理
			log.warn("老的固定报表不处理");
			return Collections.emptyMap();
		}
		ITemplateModel templateModel = TemplateModelJSONUtil.parseITemplateModel(data);
		long modelId = template.getLong("model.id");
		Map<String, Collection<String>> dimScope = templateModel.retrieveQuoteMembersWithChildren(modelId, null);
		if(null != dimScope && !dimScope.isEmpty()){
		    Set<String> hasVarDim = Sets.newHashSetWithExpectedSize(10);
		    // Variables are detected on the raw quoted members, not on the expanded dimScope,
		    // because expansion without variable values may not show them.
		    Map<String, Collection<String>> quoteMembers = templateModel.retrieveQuoteMembers();
            for (Map.Entry<String, Collection<String>> entry : quoteMembers.entrySet()) {
                String dimNumber = entry.getKey();
                Collection<String> members = entry.getValue();
                for (String memNumber : members) {
                    if (TemplateVarCommonUtil.checkIsVar(memNumber, dimNumber)) {
                        hasVarDim.add(dimNumber);
                        break;
                    }
                }
            }
			Map<String, Set<String>> templateDimMap = new HashMap<>(16);
			dimScope.forEach((key, value) -> {
			    if (!hasVarDim.contains(key)) {
			        templateDimMap.put(key, new HashSet<String>(value));
			    }
			});
			return templateDimMap;
		}
		log.warn("维度范围为空");
		return Collections.emptyMap();
	}
	
	/**
	 * Mutates memberScope in place: the entity set gains every member under the orgs of the
	 * template's task processes and schemes. Nothing is added when the scope has no entity
	 * dimension, so a template that never quotes the entity dimension is not given one here.
	 */
	private void getTaskAndSchemeEntityMember(long modelId, long templateId, Map<String, Set<String>> memberScope, 
												Set<Long> taskListIds, Set<Long> schemaIds, Map<String, Set<String>> entityChildCache){
		
		// Null or empty id sets are re-queried from the template, which is what the non-variable
		// path relies on when it passes null.
		if(CollectionUtils.isEmpty(taskListIds)){
			taskListIds = listTaskIds(templateId);
		}
		Set<String> taskEntitySet = memberScope.get(SysDimensionEnum.Entity.getNumber());
		if(taskEntitySet != null && CollectionUtils.isNotEmpty(taskListIds)){
			Set<String> taskOrg = getTaskOrg(modelId, taskListIds, entityChildCache);
			if(CollectionUtils.isNotEmpty(taskOrg)){
				taskEntitySet.addAll(taskOrg);
			}
		}
		if(CollectionUtils.isEmpty(schemaIds)){
			schemaIds = listRptSchemaIds(templateId);
		}
		// The entity set is fetched again before the scheme step; the map entry itself is not
		// replaced by the task step.
		taskEntitySet = memberScope.get(SysDimensionEnum.Entity.getNumber());
		if(taskEntitySet != null && CollectionUtils.isNotEmpty(schemaIds)){
			Set<String> schemeOrg = getSchemeOrg(modelId, schemaIds, entityChildCache);
			if(CollectionUtils.isNotEmpty(schemeOrg)){
				taskEntitySet.addAll(schemeOrg);
			}
		}
	}
	
	private Set<String> getTaskOrg(long modelId, Set<Long> taskListIds, Map<String, Set<String>> entityChildCache){
		Set<String> orgNumberStringSet = new HashSet<>(16);
		// Reads the org and org view of every process of every task in the given task lists; the
		// ids are inlined into the IN clause.
		List<Map<String, Object>> rowMapList = DbUtils.getRowMapList(this.getClass().getName(), DBRoute.of("epm"), 
				StrUtils.format("select forgid,forgviewid from t_eb_taskprocess where ftaskid in (select fid from t_eb_task where ftasklistid in {})",
						DbUtils.getInValueString(taskListIds)), null);
		if(CollectionUtils.isEmpty(rowMapList)){
			return orgNumberStringSet;
		}
		// Processes often repeat the same org under the same view, so pairs are first reduced to
		// unique "org,view" strings, e.g. org 101 in view 7 becomes "101,7" and is expanded only
		// once.
		Set<String> filterSet = rowMapList.stream().map(rowMap -> {
			Long orgId = ObjUtils.getLong(rowMap.get("forgid"));
			Long viewId = ObjUtils.getLong(rowMap.get("forgviewid"));
			return orgId + "," + viewId;
		}).collect(Collectors.toSet());
		log.info("rowMapList_size:" + rowMapList.size() + ", filterSet_size" + filterSet.size());
		IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
		for(String s : filterSet){
			String[] split = StringUtils.split(s, ",");
			Long forgidLong = ConvertUtils.toLong(split[0]);
			Long forgviewidLong = ConvertUtils.toLong(split[1]);
			// The org is resolved in the entity dimension of the given view; orgs the model cache
			// cannot find are skipped.
			Member member = modelCacheHelper.getMember(SysDimensionEnum.Entity.getNumber(), forgviewidLong, forgidLong);
			if(member == null){
				continue;
			}
			// The key is view id plus member number, the same form used by getSchemeOrg, so task
			// and scheme lookups hit one shared cache. Members are fetched with the range
			// RangeEnum.ALL and reduced to their numbers.
			Set<String> memberSet = entityChildCache.computeIfAbsent(forgviewidLong + "_" + member.getNumber(), v -> {
				List<Member> entityList = modelCacheHelper.getMember(SysDimensionEnum.Entity.getNumber(), 
						forgviewidLong, member.getNumber(), RangeEnum.ALL.getIndex());
				return entityList.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
			});
			// Elements are copied out, so the cached set is never modified by callers.
			orgNumberStringSet.addAll(memberSet);
		}
		return orgNumberStringSet;
	}

	private Set<String> getSchemeOrg(long modelId, Set<Long> schemeIds, Map<String, Set<String>> entityChildCache) {
		Set<String> orgSet = new HashSet<>(16);
		// Loads the template-org rows for the given schemes through the business data cache.
		QFilter filter = new QFilter("scheme_id", "in", schemeIds);
		Map<Object, DynamicObject> templateOrg = BusinessDataServiceHelper.loadFromCache("eb_templateorg", filter.toArray());
		IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
		for(Map.Entry<Object, DynamicObject> templateOrgEntry : templateOrg.entrySet()){
			DynamicObject object = templateOrgEntry.getValue();
			
			DynamicObject scheme = object.getDynamicObject("scheme");
			DynamicObject org = object.getDynamicObject("org");
			// Rows whose org reference is empty are logged and skipped; the scheme reference is
			// used without a null check.
			if(org == null){
				log.info("scheme对应组织不存在！对应对象：" + object);
				continue;
			}
			String orgNumber = org.getString("number");
			
			// The org view comes from the scheme, not from the template-org row, and together with
			// the org number forms the cache key.
			Long orgViewId = scheme.getLong("orgview.id");
			
			Set<String> memberSet = entityChildCache.computeIfAbsent(orgViewId + "_" + orgNumber, v -> {
				List<Member> entityList = modelCacheHelper.getMember(SysDimensionEnum.Entity.getNumber(), 
						orgViewId, orgNumber, RangeEnum.ALL.getIndex());
				return entityList.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
			});
			orgSet.addAll(memberSet);
		}
		return orgSet;
	}

}
