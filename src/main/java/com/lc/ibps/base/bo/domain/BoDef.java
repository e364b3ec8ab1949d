/*
 * Manages business object definitions: saving, versioning, deleting, copying and importing them,
 * together with their attributes, attribute-to-column mappings and parent-child relation rows.
 * save picks saveObject or saveOut by type. Each of those either creates a fresh record or, for a
 * stored one, updates it in place or deploys it as a new version under a new id. Child definitions
 * are handled recursively through saveSubBoDef, which creates or updates each child and writes
 * relation rows whose dot-separated id paths are checked for repeats. Three thread-locals set in
 * save carry the save type, object flag and create-table flag down that recursion, and are cleared
 * in a finally block. Imports walk a directory of XML exports, create each definition as the next
 * version, make it the main version, and then rebuild relation paths from codes into ids.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.bo.constants.BoState;
import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.api.bo.service.IBoFormService;
import com.lc.ibps.base.bo.constants.BoStatus;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.constants.SaveType;
import com.lc.ibps.base.bo.persistence.dao.BoDefDao;
import com.lc.ibps.base.bo.persistence.dao.BoDefQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;
import com.lc.ibps.base.bo.repository.BoDefRelRepository;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.strategy.BoDefIepStrategy;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：bo define 领域服务
 * </pre>
 */
@Service
public class BoDef extends AbstractDomain<String, BoDefPo> {

	private static final long serialVersionUID = -7237276636373153306L;

	private static final Logger LOGGER = LoggerFactory.getLogger(BoDef.class);

	/**
	 * 删除所有相关版本
	 */
	public static final String DELETE_ALL_VERSION = "all";

	/**
	 * 删除当前版本
	 */
	public static final String DELETE_CURR_VERSION = "single";

	@Resource
	@Lazy
	private BoDefDao boDefDao;
	@Resource
	@Lazy
	private BoDefQueryDao boDefQueryDao;
	@Resource
	@Lazy
	private BoDefRelRepository boDefRelRepository;
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;
	@Resource
	@Lazy
	private BoTableRepository boTableRepository;
	@Resource
	@Lazy
	private IBoFormService boFormService;
	@Resource
	@Lazy
	private BoDefIepStrategy iepStrategy;
	@Resource
	@Lazy
	private BoTable boTable;
	@Resource
	@Lazy
	private BoAttribute boAttribute;
	@Resource
	@Lazy
	private BoDefRel boDefRel;
	@Resource
	@Lazy
	private BoAttrColumn boAttrColumn;

	/**
	 * Set only inside save and read by the child-handling methods. Callers that skip save leave it
	 * null, which is why every reader tests for null before unboxing.
	 */
	private ThreadLocal<Boolean> isObjectLocal = new ThreadLocal<Boolean>();
	/**
	 * True when the root is an external (OUT) definition, or an object root already flagged "Y".
	 * When true, children are not given generated tables during the recursion.
	 */
	private ThreadLocal<Boolean> isCreateTableLocal = new ThreadLocal<Boolean>();
	/**
	 * Decides whether saveObject and updateSubBoFromExist deploy a new version or update the
	 * stored row in place.
	 */
	private ThreadLocal<String> saveTypeLocal = new ThreadLocal<String>();

	/**
	 * Registers uniqueness on the code column and plugs in a lookup for both insert and update
	 * checks.
	 */
	@Override
	protected void init() {
		// 编码唯一性校验
		DefaultColumn codeColumn = new DefaultColumn("code", "code_", "编码");
		UniquePropertyValidation validation = new UniquePropertyValidation(getClass(), new Column[] { codeColumn });
		getDao().uniquePropertyValidator().setValidation(validation);
		getDao().uniquePropertyValidator().setRepository(boDefRepository);

		// Receives a map whose "data" entry holds the definition being validated. For an empty map
		// or empty entry it answers (false, "") without reaching the repository.
		Function<Object, Pair<Boolean, Object>> existInDBExecution = (map) -> {
			if (BeanUtils.isEmpty(map)) {
				return Pair.of(false, "");
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> realMap = (Map<String, Object>) map;
			Object po = realMap.get("data");
			if (BeanUtils.isEmpty(po)) {
				return Pair.of(false, "");
			}
			BoDefPo boDefPo = (BoDefPo) po;
			// The repository cache is bypassed for this single lookup so the check sees stored
			// rows, then switched back on.
			boDefRepository.setSkipCache();
			Pair<Boolean, Object> succ = boDefRepository.isExistsOfPair(boDefPo);
			boDefRepository.removeSkipCache();
			return succ;
		};
		getDao().uniquePropertyValidator().setExistInDBExecutionForInsert(existInDBExecution);
		getDao().uniquePropertyValidator().setExistInDBExecutionForUpdate(existInDBExecution);
	}

	@Override
	public Class<BoDefPo> getPoClass() {
		return BoDefPo.class;
	}

	@Override
	protected IDao<String, BoDefPo> getInternalDao() {
		return boDefDao;
	}

	@Override
	protected IQueryDao<String, BoDefPo> getInternalQueryDao() {
		return boDefQueryDao;
	}

	@Override
	protected Function<String, BoDefPo> getInternalFunctionGet() {
		// Every id lookup goes through getByDefId. The function is also registered with
		// setFunctionGet so the base class uses the same lookup.
		Function<String, BoDefPo> functionGet = new Function<String, BoDefPo>() {

			@Override
			public BoDefPo apply(String id) {
				return boDefRepository.getByDefId(id);
			}

		};
		setFunctionGet(functionGet);
		return functionGet;
	}

	@Override
	public String getInternalCacheName() {
		// Cache region used by evict and by the per-version evictions in deleteByCode.
		return "ibps.bo";
	}

	@Override
	public void save(BoDefPo boDefPo) {
		// The thread-locals are filled before dispatch and removed in finally, so a pooled thread
		// never carries flags from one save into the next. An unsupported type only logs a
		// warning, yet updateForm still runs.
		try {
			saveTypeLocal.set(boDefPo.getSaveType());
			String boType = boDefPo.getBoType();
			if (BoType.OBJECT.getValue().equals(boType)) {
				isObjectLocal.set(true);
				// Object roots keep their own table flag. External roots at 188 always count as
				// having a table.
				isCreateTableLocal.set("Y".equals(boDefPo.getIsCreateTable()));
				saveObject(boDefPo);
			} else if (BoType.OUT.getValue().equals(boType)) {
				isObjectLocal.set(false);
				isCreateTableLocal.set(true);
				saveOut(boDefPo);
			} else {
				LOGGER.warn("Bo type [{}] is not supported.", boType);
			}
			boFormService.updateForm(boDefPo);
		} finally {
			saveTypeLocal.remove();
			isObjectLocal.remove();
			isCreateTableLocal.remove();
		}
	}

	/**
	 * For a stored definition, the creator, version, type, category and main flag are copied from
	 * the stored row over the incoming values. genBoTable runs at the end on every path, so an
	 * external definition always has its table model saved and its flag set to "Y".
	 */
	private void saveOut(BoDefPo po) {
		BoDefPo oldBoDef = null;
		if (po.getId() != null)
			oldBoDef = boDefRepository.get(po.getId());
		if (oldBoDef != null) {// 更新
			po.setIsCreateTable(oldBoDef.getIsCreateTable());
			po.setCreateBy(oldBoDef.getCreateBy());
			po.setVersion(oldBoDef.getVersion());
			po.setBoType(oldBoDef.getBoType());
			po.setTypeId(oldBoDef.getTypeId());
			po.setState(BoState.EXIST.getValue());
			po.setIsMain(oldBoDef.getIsMain());
			po.setPath(po.getId());
			String parentPath = po.getId();
			String tempSaveType = po.getSaveType();
			saveTypeLocal.set(tempSaveType);
			// Deploy example: stored id A, fresh id B, and the path becomes B. deploy then demotes
			// A to non-main and creates B as version max+1, leaving A in place as the older
			// version.
			if (SaveType.DEPLOY.value().equals(tempSaveType)) {
				String defId = po.getId();
				po.setId(UniqueIdUtil.getId());
				parentPath = po.getId();
				po.setPath(parentPath);
				deploy(true, defId, parentPath, po);
			} else {
				update(parentPath, po);
			}
		} else {// 创建
			po.setId(UniqueIdUtil.getId());
			po.setIsMain("Y");
			po.setState(BoState.EXIST.getValue());
			po.setPath(po.getId());
			create(po.getId(), po);
		}
		genBoTable(po);
	}

	/**
	 * Follows the same update/deploy split as saveOut, but reads the save type from the
	 * thread-local. A table is generated only for a stored definition whose stored flag is "Y";
	 * newly created objects get none here.
	 */
	private void saveObject(BoDefPo po) {
		BoDefPo oldBoDef = null;
		if (po.getId() != null)
			oldBoDef = boDefRepository.get(po.getId());
		if (oldBoDef != null) {// 更新
			po.setIsCreateTable(oldBoDef.getIsCreateTable());
			po.setCreateBy(oldBoDef.getCreateBy());
			po.setCreateTime(oldBoDef.getCreateTime());
			po.setVersion(oldBoDef.getVersion());
			po.setBoType(oldBoDef.getBoType());
			po.setTypeId(oldBoDef.getTypeId());
			po.setState(BoState.EXIST.getValue());
			po.setIsMain(oldBoDef.getIsMain());
			po.setPath(po.getId());
			String parentPath = po.getId();
			if (SaveType.DEPLOY.value().equals(saveTypeLocal.get())) {
				String defId = po.getId();
				po.setId(UniqueIdUtil.getId());
				parentPath = po.getId();
				po.setPath(parentPath);
				deploy(true, defId, parentPath, po);
			} else {
				update(parentPath, po);
			}
			if ("Y".equals(po.getIsCreateTable())) genBoTable(po);
		} else {// 创建
			po.setId(UniqueIdUtil.getId());
			po.setIsMain("Y");
			po.setState(BoState.EXIST.getValue());
			po.setPath(po.getId());
			create(po.getId(), po);
		}
	}

	/**
	 * Saves the physical table model through boTable, then marks this definition and its
	 * descendants as having a table.
	 */
	public void genBoTable(BoDefPo boDefPo) {
		boTable.save(boDefPo);
		updateToCreateTable(boDefPo);
	}

	/**
	 * The evict runs first so cached copies under the id and its code keys do not outlive the flag
	 * change.
	 */
	private void updateToCreateTable(BoDefPo po) {
		evict(po.getId());
		po.setIsCreateTable("Y");
		super.updateInternal(po);
		List<BoDefPo> subDefList = po.getSubDefList();
		if (BeanUtils.isEmpty(subDefList)) {
			return;
		}
		for (BoDefPo subDefPo : subDefList) {
			// A child already flagged "Y" with no children of its own is skipped. A flagged child
			// that has children is still visited so its descendants get marked.
			if ("Y".equals(subDefPo.getIsCreateTable()) && BeanUtils.isEmpty(subDefPo.getSubDefList())) {
				continue;
			}
			updateToCreateTable(subDefPo);
		}
	}

	/**
	 * Base-class update path: attributes are rewritten, and relations are rebuilt keyed by parent
	 * id rather than by path.
	 */
	@Override
	protected void updateInternal(BoDefPo po) {
		super.updateInternal(po);
		saveBoAttribute(po);
		saveSubBoDef(po);
	}

	/**
	 * Update used by the save flow. Relations are rebuilt from parentPath, so children get paths
	 * such as parentPath.childId.
	 */
	public void update(String parentPath, BoDefPo po) {
		evict(po.getId());
		super.updateInternal(po);
		saveBoAttribute(po);
		saveSubBoDef(parentPath, po);
	}

	/**
	 * Does nothing when defId is empty or no stored row exists, so no new version is created in
	 * that case. The stored row is read between setForUpdate and removeForUpdate.
	 */
	private void deploy(boolean root, String defId, String parentPath, BoDefPo po) {

		// 得到旧实体
		BoDefPo oldPo = null;
		if (BeanUtils.isNotEmpty(defId)) {
			boDefRepository.setForUpdate();
			oldPo = boDefRepository.get(defId);
			boDefRepository.removeForUpdate();
		}

		if (BeanUtils.isEmpty(oldPo)) {
			return;
		}
		// A root deploy always becomes main. A child deploy inherits the main flag the old row
		// had.
		String isMain = oldPo.getIsMain();
		if (root) {
			isMain = "Y";
		}
		oldPo.setIsMain("N");
		evict(oldPo.getId());
		super.updateInternal(oldPo);
		// 新版本
		po.setVersion(boDefQueryDao.getMaxVersion(po.getCode()) + 1);
		po.setIsMain(isMain);

		// The new row shares its code with the old one, so uniqueness validation is suspended
		// around create. The suspension is lifted in finally even if create throws. A changed code
		// is rejected instead.
		if (po.getCode().equals(oldPo.getCode())) {
			// 如果CODE相同，则保存新版本
			getDao().uniquePropertyValidator().setSkipValidation();
			try {
				create(parentPath, po);
			} finally {
				getDao().uniquePropertyValidator().removeSkipValidation();
			}
		} else {
			throw new BaseException(StateEnum.ERROR_FORM_BO_CODE.getCode(), StateEnum.ERROR_FORM_BO_CODE.getText());
		}
	}

	/**
	 * 设置主版本
	 * 
	 * @param id
	 *            BoDef的ID
	 */
	public void setMainVersion(String id) {
		// An empty id or an unknown id returns without changes.
		BoDefPo curr = null;
		if (BeanUtils.isNotEmpty(id)) {
			boDefRepository.setForUpdate();
			curr = boDefRepository.get(id);
			boDefRepository.removeForUpdate();
		}
		if (BeanUtils.isEmpty(curr)) {
			return;
		}
		boDefRepository.setForUpdate();
		// Whatever getByCode returns for the code is demoted first and the chosen row promoted
		// last. If both are the same record, the final write leaves it "Y".
		BoDefPo oldBo = boDefRepository.getByCode(curr.getCode());
		boDefRepository.removeForUpdate();
		if (BeanUtils.isNotEmpty(oldBo)) {
			oldBo.setIsMain("N");
			evict(oldBo.getId());
			super.updateInternal(oldBo);
		}
		curr.setIsMain("Y");
		evict(curr.getId());
		super.updateInternal(curr);
	}

	@Override
	public void create(BoDefPo po) {
		// An empty version defaults to 1. Relations are rebuilt by parent id.
		if (BeanUtils.isEmpty(po.getVersion())) {
			po.setVersion(1);
		}
		super.create(po);
		saveBoAttribute(po);
		saveSubBoDef(po);
	}

	public void create(String parentPath, BoDefPo po) {
		// Same as create(po), except relations are rebuilt under parentPath.
		if (BeanUtils.isEmpty(po.getVersion())) {
			po.setVersion(1);
		}
		super.create(po);
		saveBoAttribute(po);
		saveSubBoDef(parentPath, po);
	}

	/**
	 * 保存模型属性。
	 * 
	 * @param po
	 */
	public void saveBoAttribute(BoDefPo po) {
		// Existing attributes and column mappings are deleted first, so the list fully replaces
		// them. An empty list leaves the definition with none.
		String defId = po.getId();

		boAttribute.deleteByDefId(defId);
		boAttrColumn.deleteByDefId(defId);

		List<BoAttributePo> list = po.getAttrList();
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		// Sequence numbers follow list order starting at 1, so three attributes get 1, 2 and 3.
		int sn = 1;
		List<BoAttrColumnPo> boAttrColumns = new ArrayList<>();
		BoAttrColumnPo attrColumnPo = null;
		for (BoAttributePo attr : list) {
			String code = attr.getCode().trim();
			String fieldName = attr.getFieldName().trim();
			// The casing rule comes from the data source alias: with "upper", the field name
			// "userName" is stored as "USERNAME"; with "lower" it is lowercased; any other value
			// leaves it unchanged.
			String upperlower = DbUtil.getBusinessTableUpperOrLowerByAlias(po.getDsAlias());
			if ("upper".equalsIgnoreCase(upperlower)){
				fieldName = fieldName.toUpperCase();
			} else if("lower".equalsIgnoreCase(upperlower)) {
				fieldName = fieldName.toLowerCase();
			}
			// Names are trimmed first, so only inner spaces are rejected: " ab " passes as "ab",
			// while "a b" throws.
			if (code.contains(" ")) {
				throw new BaseException(StateEnum.ERROR_FORM_BO_PROPERTY_NAME_SPACES.getCode(), StateEnum.ERROR_FORM_BO_PROPERTY_NAME_SPACES.getText());
			}
			if (fieldName.contains(" ")) {
				throw new BaseException(StateEnum.ERROR_FORM_BO_FIELD_NAME_SPACES.getCode(), StateEnum.ERROR_FORM_BO_FIELD_NAME_SPACES.getText());
			}
			// Each save assigns fresh attribute ids, so attribute ids do not survive a save.
			attr.setId(UniqueIdUtil.getId());
			attr.setDefId(defId);
			attr.setCode(code);
			attr.setFieldName(fieldName);
			attr.setSn(sn);

			// The column mapping takes the field name already stored on the attribute, which has
			// its case adjusted.
			attrColumnPo = new BoAttrColumnPo();
			attrColumnPo.setDefId(defId);
			attrColumnPo.setAttrCode(code);
			attrColumnPo.setFieldName(attr.getFieldName().trim());
			boAttrColumns.add(attrColumnPo);

			sn++;
		}
		boAttribute.createBatch(list);
		boAttrColumn.createBatch(boAttrColumns);
	}

	/**
	 * Relations are deleted by parent id and rebuilt. Children in the NEW state are created and
	 * those in the EXIST state are updated. A child in any other state only gets a relation row.
	 */
	private void saveSubBoDef(BoDefPo po) {
		String parentId = po.getId();
		String parentPath = po.getPath();
		boDefRel.deleteByParentId(parentId);
		List<BoDefPo> list = po.getSubDefList();
		if (BeanUtils.isEmpty(list)) {
			return;
		}

		List<BoDefRelPo> boDefRelPos = new ArrayList<>();
		BoDefRelPo boDefRelPo = null;
		for (BoDefPo subBoDefPo : list) {
			if (BoState.NEW.getValue().equals(subBoDefPo.getState())) {
				createSubBoFromNew(po, subBoDefPo);
			} else if (BoState.EXIST.getValue().equals(subBoDefPo.getState())) {
				updateSubBoFromExist(parentPath, subBoDefPo);
			}
			boDefRelPo = new BoDefRelPo();
			boDefRelPo.setId(UniqueIdUtil.getId());
			boDefRelPo.setParentId(parentId);
			boDefRelPo.setSubId(subBoDefPo.getId());
			boDefRelPo.setFk(subBoDefPo.getFk());
			boDefRelPo.setRelation(subBoDefPo.getRelation());
			// The relation path is taken from the child after it has been created or updated, and
			// the same path is then checked for cycles.
			boDefRelPo.setPath(subBoDefPo.getPath());
			boDefRelPos.add(boDefRelPo);
			validation(subBoDefPo.getPath());
		}
		boDefRel.createBatch(boDefRelPos);
	}

	private void validation(String path) {
		// Splits on a literal dot. "A.B.A" gives three parts but only two distinct ids, so it is
		// reported as a circular reference.
		String[] pathArr = path.split(StringUtil.build("\\", "."));
		List<String> pathList = Arrays.asList(pathArr);
		Set<String> tSet = new HashSet<>(pathList);
		if (pathArr.length != tSet.size()) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_DEFINITION_CIRCULAR_REFERENCE.getCode(), StateEnum.ERROR_FORM_BO_DEFINITION_CIRCULAR_REFERENCE.getText());
		}
	}

	/**
	 * Unlike the id-keyed variant, the child's state is recomputed from whether any version of its
	 * code exists, ignoring the state sent in.
	 */
	private void saveSubBoDef(String parentPath, BoDefPo po) {
		String parentId = po.getId();
		boDefRel.deleteByPath(parentPath);
		List<BoDefPo> list = po.getSubDefList();
		if (BeanUtils.isEmpty(list)) {
			return;
		}

		List<BoDefRelPo> boDefRelPos = new ArrayList<>();
		BoDefRelPo boDefRelPo = null;
		for (BoDefPo subBoDefPo : list) {

			int version = boDefRepository.getVersionCountCode(subBoDefPo.getCode());
			if (version > 0) {
				subBoDefPo.setState(BoState.EXIST.getValue());
			} else {
				subBoDefPo.setState(BoState.NEW.getValue());
			}

			if (BoState.NEW.getValue().equals(subBoDefPo.getState())) {
				createSubBoFromNew(po, subBoDefPo);
			} else if (BoState.EXIST.getValue().equals(subBoDefPo.getState())) {
				updateSubBoFromExist(parentPath, subBoDefPo);
			}
			// The foreign-key check runs after the child has been created or updated. A blank key
			// aborts with the child's name in the message.
			if (StringUtil.isBlank(subBoDefPo.getFk())) {
				throw new BaseException(StateEnum.ERROR_FORM_BO_CHILD_BUSINESS_FOREIGN_KEY.getCode(),
						String.format(StateEnum.ERROR_FORM_BO_CHILD_BUSINESS_FOREIGN_KEY.getText(), subBoDefPo.getName()), subBoDefPo.getName());
			}
			boDefRelPo = new BoDefRelPo();
			boDefRelPo.setId(UniqueIdUtil.getId());
			boDefRelPo.setParentId(parentId);
			boDefRelPo.setSubId(subBoDefPo.getId());
			boDefRelPo.setFk(subBoDefPo.getFk());
			boDefRelPo.setFromAttr(subBoDefPo.getFromAttr());
			boDefRelPo.setRelation(subBoDefPo.getRelation());
			// With parent path "P1" and child id "C9" the path is "P1.C9". A blank parent path
			// gives just "C9".
			boDefRelPo.setPath(
					StringUtil.isBlank(parentPath) ? subBoDefPo.getId() : StringUtil.build(parentPath, ".", subBoDefPo.getId()));
			boDefRelPos.add(boDefRelPo);
			// The cycle check runs on the child's own path, not on the relation path built just
			// above.
			validation(subBoDefPo.getPath());
		}
		boDefRel.createBatch(boDefRelPos);
	}

	/**
	 * A new child becomes a main version with a fresh id and the parent's category. Its path
	 * extends the parent's path.
	 */
	private void createSubBoFromNew(BoDefPo parentBoDefPo, BoDefPo subBoDefPo) {
		subBoDefPo.setId(UniqueIdUtil.getId());
		subBoDefPo.setIsMain("Y");
		subBoDefPo.setState(BoState.EXIST.getValue());
		String currentPath = StringUtil.isBlank(parentBoDefPo.getPath()) ? subBoDefPo.getId()
				: StringUtil.build(parentBoDefPo.getPath(), ".", subBoDefPo.getId());
		subBoDefPo.setPath(currentPath);
		subBoDefPo.setTypeId(parentBoDefPo.getTypeId());
		create(currentPath, subBoDefPo);
		// A table is generated only for an external child under an object root whose own
		// create-table flag is not true.
		if (BoType.OUT.getValue().equals(subBoDefPo.getBoType()) && isObjectLocal.get() != null && isObjectLocal.get()
				&& (isCreateTableLocal.get() == null || !isCreateTableLocal.get())) { // 创建表
			genBoTable(subBoDefPo);
		}
	}

	private void updateSubBoFromExist(String parentPath,  BoDefPo subBoDefPo) {
		BoDefPo oldBoDef = null;
		// The stored row is looked up by code in both branches. When only a code is given, the
		// child takes the stored id and its own save type is set to deploy.
		if (StringUtil.isNotEmpty(subBoDefPo.getId())) {
			oldBoDef = boDefRepository.getByCode(subBoDefPo.getCode());
		} else if (StringUtil.isNotEmpty(subBoDefPo.getCode())) {
			oldBoDef = boDefRepository.getByCode(subBoDefPo.getCode());
			subBoDefPo.setSaveType(SaveType.DEPLOY.value());
			subBoDefPo.setId(oldBoDef.getId());
		}
		if (oldBoDef != null) {// 更新
			subBoDefPo.setIsCreateTable(oldBoDef.getIsCreateTable());
			subBoDefPo.setCreateBy(oldBoDef.getCreateBy());
			subBoDefPo.setCreateTime(oldBoDef.getCreateTime());
			subBoDefPo.setVersion(oldBoDef.getVersion());
			subBoDefPo.setBoType(oldBoDef.getBoType());
			subBoDefPo.setTypeId(oldBoDef.getTypeId());
			subBoDefPo.setState(BoState.EXIST.getValue());
			subBoDefPo.setIsMain(oldBoDef.getIsMain());
			// Stored fields are copied over the incoming child as in saveObject, and the path is
			// rebuilt as parentPath.childId.
			subBoDefPo.setPath(StringUtil.build(parentPath, ".", subBoDefPo.getId()));
			// Deploy or update is chosen by the thread-local save type. On deploy, the child gets
			// a new id and path, and deploy keeps the old row's main flag.
			if (SaveType.DEPLOY.value().equals(saveTypeLocal.get())) {
				String defId = subBoDefPo.getId();
				subBoDefPo.setId(UniqueIdUtil.getId());
				parentPath = StringUtil.build(parentPath, ".", subBoDefPo.getId());
				subBoDefPo.setPath(parentPath);
				deploy(false, defId, parentPath, subBoDefPo);
			} else {
				update(StringUtil.build(parentPath, ".", subBoDefPo.getId()), subBoDefPo);
			}
			// A table is regenerated for a child flagged "Y" only when the root is an object
			// without a table of its own.
			if (isObjectLocal.get() != null && isObjectLocal.get() && (isCreateTableLocal.get() == null || !isCreateTableLocal.get())
					&& "Y".equals(subBoDefPo.getIsCreateTable())) { // 创建表
				genBoTable(subBoDefPo);
			}
		}
	}

	/**
	 * 删除实体数据
	 * 
	 * @param rmType
	 *            [all]-包含关联表,版本 [single]-当前版本
	 * @param ids
	 */
	public void deleteByIds(String rmType, boolean clean, String... ids) {
		// Each id is handled independently, and ids that are not found are skipped.
		for (String id : ids) {
			delete(rmType, clean, id);
		}
	}

	private void delete(String rmType, boolean clean, String id) {
		BoDefPo po = boDefRepository.get(id);
		if (BeanUtils.isEmpty(po)) {
			return;
		}

		// "all" removes every version sharing the code. With clean set, the physical table is
		// dropped as well, but only when its table record is not external ("N"). Any other rmType
		// removes just the given row.
		if (DELETE_ALL_VERSION.equals(rmType)) {
			String defCode = po.getCode();
			if (clean) { // 物理删除物理表
				BoTablePo boTablePo = boTableRepository.getByDefCodeWithOutColumn(defCode);
				if (BeanUtils.isNotEmpty(boTablePo) && "N".equalsIgnoreCase(boTablePo.getIsExternal())) {
					boTable.deleteWithPhysicalTable(boTablePo.getId());
				}
			}
			deleteByCode(defCode);
		} else {
			deleteById(id);
		}
	}

	@Override
	protected void deleteInternal(String id) {
		// Routes base-class deletes through deleteByCode, so deleting one id removes every version
		// of that code.
		BoDefPo po = boDefRepository.get(id);
		if (BeanUtils.isEmpty(po)) {
			return;
		}

		deleteByCode(po.getCode());
	}

	private void deleteByCode(String code) {
		List<BoDefPo> poList = boDefRepository.findByCode(code);
		if (BeanUtils.isEmpty(poList)) {
			return;
		}

		// For each version, the attributes, column mappings, and relations where it is either
		// child or parent are removed before the row itself.
		for (BoDefPo po : poList) {
			boAttribute.deleteByDefId(po.getId());
			boAttrColumn.deleteByDefId(po.getId());
			boDefRel.deleteBySubId(po.getId());
			boDefRel.deleteByParentId(po.getId());
			super.deleteInternal(po.getId());
			
			// When caching is on, entries keyed by code and by id with the ".code.main" and
			// ".code" suffixes are evicted for every deleted version.
			if (isCacheOpenning()) {
				String cacheKey = getPKString(StringUtil.build(po.getCode(), ".code.main"));
				String cacheId = getPKString(StringUtil.build(po.getId(), ".code.main"));
				getCache().evict(getInternalCacheName(), cacheKey);
				getCache().evict(getInternalCacheName(), cacheId);
				
				// 清理其余旧缓存
				cacheKey = getPKString(StringUtil.build(po.getCode(), ".code"));
				cacheId  = getPKString(StringUtil.build(po.getId(), ".code"));
				getCache().evict(getInternalCacheName(), cacheKey);
				getCache().evict(getInternalCacheName(), cacheId);
			}
		}
	}

	/**
	 * Single-version delete with the same cleanup as deleteByCode, but without the extra cache
	 * evictions.
	 */
	private void deleteById(String id) {
		BoDefPo po = boDefRepository.get(id);
		if (BeanUtils.isEmpty(po)) {
			return;
		}
		boAttribute.deleteByDefId(po.getId());
		boAttrColumn.deleteByDefId(po.getId());
		boDefRel.deleteBySubId(po.getId());
		boDefRel.deleteByParentId(po.getId());
		super.deleteInternal(po.getId());
	}

	/**
	 * Walks the directory tree depth-first. listFiles returns null for a non-directory or an I/O
	 * failure, and then the walk just returns. The first non-XML file throws and stops the import.
	 */
	public void importBo(String unZipFilePath) {
		File dir = new File(unZipFilePath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				importBo(files[i].getAbsolutePath());
			} else {
				importBoFile(files[i]);
			}
		}
	}

	/**
	 * Same walk as importBo(path), passing typeId down so every imported definition is filed under
	 * it.
	 */
	public void importBo(String unZipFilePath, String typeId) {
		File dir = new File(unZipFilePath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				importBo(files[i].getAbsolutePath(), typeId);
			} else {
				importBoFile(files[i], typeId);
			}
		}
	}

	private void importBoFile(File file) {
		String fileName = file.getName();
		// The suffix after the last dot is compared case-insensitively, so "a.XML" and "a.xml" are
		// both accepted.
		String fileSuffix = StringUtil.substringAfterLast(fileName, ".");
		if (StringUtil.isNotEmpty(fileSuffix) && DataFormat.XML.value().equalsIgnoreCase(fileSuffix)) {
			String filePath = file.getAbsolutePath();
			String xmlStr = FileUtil.readFile(filePath);
			BoDefImpExpVo vo = iepStrategy.parse(xmlStr);
			importBo(vo);
		} else {
			throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_FORMAT.getCode(),
					String.format(StateEnum.ERROR_FORM_BO_DATA_FORMAT.getText(), DataFormat.XML.value()), DataFormat.XML.value());
		}
	}

	/**
	 * Same check and parse as importBoFile(file), forwarding typeId.
	 */
	private void importBoFile(File file, String typeId) {
		String fileName = file.getName();
		String fileSuffix = StringUtil.substringAfterLast(fileName, ".");
		if (StringUtil.isNotEmpty(fileSuffix) && DataFormat.XML.value().equalsIgnoreCase(fileSuffix)) {
			String filePath = file.getAbsolutePath();
			String xmlStr = FileUtil.readFile(filePath);
			BoDefImpExpVo vo = iepStrategy.parse(xmlStr);
			importBo(vo, typeId);
		} else {
			throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_FORMAT.getCode(),
					String.format(StateEnum.ERROR_FORM_BO_DATA_FORMAT.getText(), DataFormat.XML.value()), DataFormat.XML.value());
		}
	}

	private void importBo(BoDefImpExpVo vo) {
		if (BeanUtils.isEmpty(vo) || BeanUtils.isEmpty(vo.getBoDefList()))
			return;
		// Uniqueness is suspended because imported codes may already exist as earlier versions.
		// Definitions are created before relations so relation paths can resolve their ids.
		getDao().uniquePropertyValidator().setSkipValidation();
		try {
			importBoDef(vo);
			importBoDefRel(vo);
		} finally {
			getDao().uniquePropertyValidator().removeSkipValidation();
		}
	}

	private void importBo(BoDefImpExpVo vo, String typeId) {
		if (BeanUtils.isEmpty(vo) || BeanUtils.isEmpty(vo.getBoDefList()))
			return;
		// Same as importBo(vo), but definitions take the given typeId when it is not blank.
		getDao().uniquePropertyValidator().setSkipValidation();
		try {
			importBoDef(vo, typeId);
			importBoDefRel(vo);
		} finally {
			getDao().uniquePropertyValidator().removeSkipValidation();
		}
	}

	private void importBoDefRel(BoDefImpExpVo vo) {
		// Exported paths hold codes. Each segment is mapped to the id of the imported definition
		// with that code, and the last two segments become parent and child.
		List<BoDefRelPo> boDefRelList = vo.getBoDefRelList();
		if (BeanUtils.isEmpty(boDefRelList)) {
			return;
		}
		String[] codeArr = null;
		String[] idArr = null;
		for (BoDefRelPo boDefRelPo : boDefRelList) {
			String path = boDefRelPo.getPath();
			codeArr = path.split(StringUtil.build("\\", "."));
			idArr = new String[codeArr.length];
			int len = idArr.length;
			for (int i = 0; i < len; i++) {
				idArr[i] = getBoDefid(codeArr[i], vo);
				// For "ORDER.ITEM", ORDER's id becomes the parent and ITEM's id the child, and the
				// path becomes "idOrder.idItem". A one-segment path leaves the parent unset.
				if (i == len - 2) {
					boDefRelPo.setParentId(idArr[i]);
				}
				if (i == len - 1) {
					boDefRelPo.setSubId(idArr[i]);
				}
			}
			boDefRelPo.setPath(StringUtil.join(idArr, "."));
		}
		boDefRel.createBatch(boDefRelList);
	}

	private String getBoDefid(String code, BoDefImpExpVo vo) {
		// Returns the first imported definition with a matching code, or "" when none matches.
		for (BoDefPo boDefPo : vo.getBoDefList()) {
			if (boDefPo.getCode().equals(code)) {
				return boDefPo.getId();
			}
		}
		return "";
	}

	private void importBoDef(BoDefImpExpVo vo) {
		List<BoDefPo> boDefList = vo.getBoDefList();
		int version = 1;
		for (BoDefPo boDefPo : boDefList) {
			// With versions 1 and 2 stored, the import becomes version 3. It is saved as non-main,
			// then setMainVersion promotes it and demotes the previous main.
			version = boDefQueryDao.getMaxVersion(boDefPo.getCode()) + 1; // 重新得到版本号
			boDefPo.setVersion(version);
			boDefPo.setIsMain("N");
			// Imported objects start without a table, while external definitions get their table
			// generated right after creation.
			if (BoType.OBJECT.getValue().equals(boDefPo.getBoType())){
				boDefPo.setIsCreateTable("N");
			}
			create(boDefPo);
			if (BoType.OUT.getValue().equals(boDefPo.getBoType())){
				genBoTable(boDefPo);
			}
			setMainVersion(boDefPo.getId());
		}
	}

	private void importBoDef(BoDefImpExpVo vo, String typeId) {
		List<BoDefPo> boDefList = vo.getBoDefList();
		int version = 1;
		for (BoDefPo boDefPo : boDefList) {
			version = boDefQueryDao.getMaxVersion(boDefPo.getCode()) + 1; // 重新得到版本号
			boDefPo.setVersion(version);
			boDefPo.setIsMain("N");
			if (BoType.OBJECT.getValue().equals(boDefPo.getBoType())){
				boDefPo.setIsCreateTable("N");
			}
			// A blank typeId keeps the category from the import file.
			if (StringUtil.isNotBlank(typeId)) {
				boDefPo.setTypeId(typeId);
			}
			create(boDefPo);
			if (BoType.OUT.getValue().equals(boDefPo.getBoType())){
				genBoTable(boDefPo);
			}
			setMainVersion(boDefPo.getId());
		}
	}

	public void updateDefineType(String typeId, List<String> defIds) {
		if (BeanUtils.isEmpty(defIds)) {
			return;
		}
		// Passes the ids and the target category to the "updateDefineType" statement.
		update("updateDefineType", defIds, b().a("ids", defIds).a("typeId", typeId).p());
	}

	public void copy(String[] defIds, boolean cascade, String curUserId) {
		if (BeanUtils.isEmpty(defIds)) {
			return;
		}
		// Each copy gets its code and name suffixed with "_" plus the current milliseconds, for
		// example "order_<millis>".
		for (String defId : defIds) {
			copy(defId, curUserId);
		}
	}

	public void copy(String defId, String defCode, String defName, boolean cascade, String curUserId) {
		if (BeanUtils.isEmpty(defId)) {
			return;
		}
		copy(defId, defCode, defName, curUserId);
	}

	/**
	 * External definitions cannot be copied. The two millisecond suffixes are read separately, so
	 * the code and name suffixes can differ.
	 */
	private BoDefPo copy(String defId, String curUserId) {
		boDefRepository.setForUpdate();
		BoDefPo po = boDefRepository.get(defId);
		boDefRepository.removeForUpdate();
		if (BoType.OUT.getValue().equals(po.getBoType())) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY.getCode(), StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY.getText());
		}
		return copy(curUserId, StringUtil.build(po.getCode(), "_", DateUtil.getCurrentTimeInMillis()),
				StringUtil.build(po.getName(), "_", DateUtil.getCurrentTimeInMillis()), po);
	}

	/**
	 * Attributes are loaded onto the source object, which is then reset in place as a new active
	 * main version 1 without a table. Only the definition row and its attributes are written;
	 * child relations are not.
	 */
	private BoDefPo copy(String curUserId, String defCode, String defName, BoDefPo po) {
		boDefRepository.setForUpdate();
		boDefRepository.loadAttr(po);
		boDefRepository.removeForUpdate();
		po.setId(UniqueIdUtil.getId());
		po.setState(BoState.EXIST.getValue());
		po.setCode(defCode);
		po.setName(defName);
		po.setIsCreateTable("N");
		po.setVersion(1);
		po.setIsMain("Y");
		po.setStatus(BoStatus.ACTIVED.value());
		po.setCreateBy(curUserId);
		po.setCreateTime(new Date());
		super.create(po);
		saveBoAttribute(po);
		return po;
	}

	/**
	 * Uses the caller's code and name and rejects external sources and codes that already exist.
	 */
	private BoDefPo copy(String defId, String defCode, String defName, String curUserId) {
		boDefRepository.setForUpdate();
		BoDefPo po = boDefRepository.get(defId);
		boDefRepository.removeForUpdate();
		if (BoType.OUT.getValue().equals(po.getBoType())) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY.getCode(), StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY.getText());
		}
		if (boDefRepository.isExistsCode(defCode, null, null)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_ALREADY_EXIST.getCode(), String.format(StateEnum.ERROR_FORM_BO_ALREADY_EXIST.getText(), defCode),
					defCode);
		}
		return copy(curUserId, defCode, defName, po);
	}

	/**
	 * 保持管理关系
	 * 
	 * @param boDefIds
	 */
	public void keepRelation(String[] boDefIds) {
		// Relations are fetched with the pattern "%" + id and reduced to the longest distinct
		// paths. The first id in each path is collected in a set, so each root has its table
		// regenerated once.
		Set<String> boIds = new HashSet<String>();
		for (String boDefId : boDefIds) {
			List<BoDefRelPo> rels = boDefRelRepository
					.findByPath(StringUtil.build("%", boDefId));
			List<BoDefRelPo> realRels = removeDuplicate(rels);
			for (BoDefRelPo relPo : realRels) {
				String path = relPo.getPath();
				if (StringUtil.isBlank(path)) {
					continue;
				}

				String[] ids = path.split("\\.");
				boIds.add(ids[0]);
			}
		}

		for (String boId : boIds) {
			BoDefPo boDefPo = boDefRepository.getByDefId(boId);
			genBoTable(boDefPo);
		}
	}

	/**
	 * Drops any relation whose path occurs inside another relation's path. From "A.B" and "A.B.C"
	 * only "A.B.C" is kept. Two rows with equal paths both drop out, because each contains the
	 * other.
	 */
	public List<BoDefRelPo> removeDuplicate(List<BoDefRelPo> rels) {
		List<BoDefRelPo> temp = new ArrayList<BoDefRelPo>();
		boolean flag = false;
		for (BoDefRelPo relPo : rels) {
			flag = false;
			for (BoDefRelPo relPo2 : rels) {
				if (!relPo2.getId().equals(relPo.getId())) {
					if (relPo2.getPath().contains(relPo.getPath())) {
						flag = true;
						break;
					} else {
						continue;
					}
				}
			}
			if (flag) {
				continue;
			} else {
				temp.add(relPo);
			}
		}
		return temp;
	}
	

	/**
	 * 重载父类方法，清理新版缓存和旧版缓存
	 */
	@Override
	public void evict(String pk) {
		// Besides the plain key, evicts the pk with the ".code", ".code.main" and
		// ".code.main.withoutSub" suffixes.
		super.evict(pk);
		// 清理旧版缓存实体
		super.evict(StringUtil.build(pk, ".code"));
		super.evict(StringUtil.build(pk, ".code.main"));
		super.evict(StringUtil.build(pk, ".code.main.withoutSub"));
	}
	

}
