/*
 * Loads, caches, checks and exports business-object definitions (BoDefPo), building each one with
 * its attributes, table name and nested sub-definitions. Code lookups first resolve an id through
 * a named query, then fetch the full record with the for-update flag set, and then walk the
 * parent–child relation rows along a dotted path of ids. Cached code lookups use two entries: the
 * code key stores an id, and the id key stores the object. Hits are returned as copies. Export
 * collects definitions and their relation rows into one value object, renders it with the XML
 * strategy and writes it to a timestamped file. Every setForUpdate/removeForUpdate pair around get
 * stays balanced.
 */
package com.lc.ibps.base.bo.repository.impl;

import cn.hutool.core.date.SystemClock;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.model.CheckCodeVo;
import com.lc.ibps.base.bo.persistence.dao.BoDefQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoAttributeRepository;
import com.lc.ibps.base.bo.repository.BoDefRelRepository;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.strategy.BoDefIepStrategy;
import com.lc.ibps.base.bo.strategy.BoDefStrategy;
import com.lc.ibps.base.bo.strategy.BoDefStrategyFactory;
import com.lc.ibps.base.core.util.BeanCopier;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.TimeUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.oschina.j2cache.CacheObject;

import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Repository;

/**
 *
 * 数据对象定义实体Repository
 *
 */
@Repository
public class BoDefRepositoryImpl extends AbstractRepository<String, BoDefPo, BoDef> implements BoDefRepository {

    /**
     * Serves as the query DAO for the base repository and runs the named queries such as
     * getIdByCodeVersion and isExistsCode.
     */
    @Resource
    @Lazy
    private BoDefQueryDao boDefQueryDao;
    @Resource
    @Lazy
    private BoTableRepository boTableRepository;
    @Resource
    @Lazy
    private BoDefRelRepository boDefRelRepository;
    @Resource
    @Lazy
    private BoAttrColumnRepository boAttrColumnRepository;
    @Resource
    @Lazy
    private BoAttributeRepository boAttributeRepository;
    /**
     * The strategy bean named xmlBoDefIepStrategy; only exportBo uses it, to turn the collected
     * export data into a string.
     */
    @Resource(name = "xmlBoDefIepStrategy")
    @Lazy
    private BoDefIepStrategy iepStrategy;

    @Override
    public Class<BoDefPo> getPoClass() {
        return BoDefPo.class;
    }

    @Override
    protected IQueryDao<String, BoDefPo> getQueryDao() {
        return boDefQueryDao;
    }

    /**
     * All cache entries written by the code lookups below live under this name.
     */
    public String getInternalCacheName() {
        return "ibps.bo";
    }

    /**
     * 取得自己以及自己所有的子对象，并且设定关联关系属性。
     */
    @Override
    public BoDefPo getByDefId(String defId) {
        // The root's own id becomes the starting path for cascadeLoad, so relation rows are
        // matched against paths such as "A", then "A.B", then "A.B.C".
        BoDefPo boDefPo = null;
        //for 更新才能取加载子对象和这个对象表相关信息。
        setForUpdate();
        boDefPo = get(defId);
        removeForUpdate();
        if (BeanUtils.isEmpty(boDefPo)) {
            return null;
        }
        return cascadeLoad(boDefPo.getId(), boDefPo);
    }

	/**
	* 加载子对象（树形结构）
	*/
    private BoDefPo cascadeLoad(String path, BoDefPo boDefPo) {

		// A null or empty definition is handed straight back, which also ends the recursion for a
		// missing sub-definition.
		if (BeanUtils.isEmpty(boDefPo)) {
			return boDefPo;
		}

        String defId = boDefPo.getId();
        // The table is looked up by code plus version, and the name is set only when a table row
        // exists.
        BoTablePo tablePo = boTableRepository.getByDefCode(boDefPo.getCode(), boDefPo.getVersion());
        if (BeanUtils.isNotEmpty(tablePo)) {
            boDefPo.setTblName(tablePo.getName());
        }

        List<BoAttributePo> attrList = boAttributeRepository.findByDefId(defId);

        loadFieldName(attrList, defId);

        // The attribute list must be on the parent before the relation loop, because getAttr below
        // resolves each relation's fromAttr against it.
        boDefPo.setAttrList(attrList);

        // Fetches the relation rows for this parent id under the current path.
        List<BoDefRelPo> relList = boDefRelRepository.findByPP(boDefPo.getId(), path);


		for (BoDefRelPo relPo : relList) {
			setForUpdate();
			// Each child is fetched with the for-update flag set, like the root, so children come
			// back as full records.
			BoDefPo subBoDefPo = get(relPo.getSubId());
			removeForUpdate();
			if (BeanUtils.isNotEmpty(subBoDefPo)) {
				//子表数据结构信息入栈
				subBoDefPo.setFk(relPo.getFk());
				subBoDefPo.setFromAttr(relPo.getFromAttr());
				// Resolves fromAttr against the parent's attribute list, which was loaded above;
				// the result links the child's foreign key to a concrete parent attribute.
				subBoDefPo.setFkRelAttribute(boDefPo.getAttr(relPo.getFromAttr()));
				subBoDefPo.setRelation(relPo.getRelation());
				// Recurses with the path extended by the child id; for example, path "A" and child
				// "B" give "A.B". The child is changed in place, so the return value is not
				// needed.
				cascadeLoad(StringUtil.build(path, ".", relPo.getSubId()), subBoDefPo);
				//构建关联信息
				subBoDefPo.getBoDefRelList().add(relPo);
				boDefPo.addSubDef(subBoDefPo);
			}
		}

        return boDefPo;
    }

    @Override
    public boolean isExistsCode(String code, String isMain, String id) {
        return boDefQueryDao.isExistsCode(code, isMain, id);
    }

    @Override
    public boolean isExists(String dsAlias, String code, String isMain, String id) {
        // Counts rows that match the data-source alias, code, isMain flag and id through the
        // isExistsCode query; any count above zero means the code is taken.
        return boDefQueryDao.countByKey("isExistsCode", b().a("dsAlias", dsAlias).a("code", code).a("isMain", isMain).a("id", id).p()) > 0;
    }

    @Override
    public Map<String, Boolean> isExistsOfMap(CheckCodeVo checkCodeVo) {
        // Keyed by bo code, so when the tree holds the same code twice, the later visit overwrites
        // the earlier result.
        Map<String, Boolean> map = new HashMap<>();
        // 递归 填充子表信息
        isExistsOfSubMapInner(checkCodeVo, map);
        return map;
    }

    /**
     * Walks depth-first: each node is checked before its sub-entries, and recursion stops where
     * the sub list is empty.
     */
    private void isExistsOfSubMapInner(CheckCodeVo checkCodeVo, Map<String, Boolean> map) {
        isExistsOfMapInner(checkCodeVo, map);
        if (BeanUtils.isEmpty(checkCodeVo.getSubCheckCodeVoList())) {
            return;
        }
        for (CheckCodeVo subVo : checkCodeVo.getSubCheckCodeVoList()) {
            isExistsOfSubMapInner(subVo, map);
        }
    }

    private void isExistsOfMapInner(CheckCodeVo checkCodeVo, Map<String, Boolean> map) {
        // isExistsInner discards the id when no record has it, so a new definition is checked
        // against every record with that code.
        boolean isExist = isExistsInner(checkCodeVo.getBoDefId(), checkCodeVo.getBoCode());
        //编码存在，并且是更新子表的情况
        BoDefPo oldBoDef = null;
        // Loads the old record through the injected self-reference only when an id was given and
        // the code already exists.
        if (StringUtil.isNotBlank(checkCodeVo.getBoDefId()) && isExist) {
            oldBoDef = boDefRepository.get(checkCodeVo.getBoDefId());
        }

        if (BeanUtils.isNotEmpty(oldBoDef)) {
            // When the id belongs to an existing record, the code is reported as free, because it
            // belongs to the very definition being updated.
            map.put(checkCodeVo.getBoCode(), false);
        } else {
            map.put(checkCodeVo.getBoCode(), isExist);
        }
    }

    @Override
    public Pair<Boolean, Object> isExistsOfPair(BoDefPo po) {
        //判断自己是否存在
        boolean isExist = isExists(po);
        if (isExist) {
            return Pair.of(true, po);
        }
        //判断子表是否存在
        for (BoDefPo subPo : po.getSubDefList()) {
            boolean result = isExists(subPo);
            if (result) {
                return Pair.of(true, po);
            }
        }
        return Pair.of(false, po);
    }

    @Override
    public boolean isExists(BoDefPo po) {
        String id = po.getId();
        String code = po.getCode();
        return isExistsInner(id, code);
    }

    private boolean isExistsInner(String id, String code) {
        // Unknown or missing ids become null before the check, so the query excludes nothing; the
        // isMain flag is fixed to "Y".
        if (BeanUtils.isEmpty(get(id))) {
            id = null;
        }

        return isExistsCode(code, "Y", id);
    }

    @Override
    public Integer getVersionCountCode(String code) {
        // Counts every row with this code, which is the number of stored versions of it.
        return boDefQueryDao.count(b().a("code", code).p());
    }

    @Override
    public BoDefPo getByCodeWithoutSub(String code) {
        BoDefPo boDefPo = null;
        // The ".code.main.withoutSub" suffix keeps this cache apart from getByCode's ".code.main"
        // entries, which hold full trees.
        String cacheKey = getPKString(StringUtil.build(code, ".code.main.withoutSub"));
        // 能进入缓存的条件是默认不跳过缓存，并且打开缓存。
        if (!isSkipCache() && isCacheOpenning()) {
            CacheObject cacheObject = getCache().get(getCacheName(), cacheKey, isCacheNullObject());
            // The first entry holds only an id. For example, code "order" maps to id "123", and
            // then "123.code.main.withoutSub" holds the object.
            String cacheId = (String) cacheObject.getValue();
            if (StringUtil.isNotBlank(cacheId)) {// 能知道缓存id说明有这样东西，但是不一定在缓存中
                cacheKey = getPKString(StringUtil.build(cacheId, ".code.main.withoutSub"));
                cacheObject = getCache().get(getCacheName(), cacheKey, isCacheNullObject());
                // An id with no object behind it (evicted) falls through to the database path
                // below.
                boDefPo = (BoDefPo) cacheObject.getValue();
                if (BeanUtils.isNotEmpty(boDefPo)) {
                    // Returns a copy, so callers cannot change the cached object.
                    return BeanCopier.copy(boDefPo);
                }
            }
        }

        // The named query returns a definition whose id is then reloaded in full; only the main
        // version ("Y") is matched.
        boDefPo = boDefQueryDao.getByKey("getIdByCodeVersion", b().a("code", code).a("isMain", "Y").p());
        if (BeanUtils.isEmpty(boDefPo)) {
            return null;
        }

        setSkipInternal();// 桥接框架不让加缓存。
        boDefPo = get(boDefPo.getId());
        // Must run right after get so that the skip flag does not affect later calls.
        removeSkipInternal();// 还原框架加缓存

        // 不是强制跳过缓存或者缓存打开才能加缓存
        if (!isSkipCache() && isCacheOpenning()) {
            cacheKey = getPKString(StringUtil.build(code, ".code.main.withoutSub"));
            // Writes both entries: code to id, then id to object. A later hit therefore needs two
            // reads.
            getCache().set(getCacheName(), cacheKey, boDefPo.getId());
            cacheKey = getPKString(StringUtil.build(boDefPo.getId(), ".code.main.withoutSub"));
            getCache().set(getCacheName(), cacheKey, boDefPo);
        }

        return boDefPo;
    }

    @Override
    public BoDefPo getByCode(String code) {
        // Works the same way as getByCodeWithoutSub, but returns the full tree built by
        // cascadeLoad and caches that tree.
        BoDefPo boDefPo = null;
        String cacheKey = getPKString(StringUtil.build(code, ".code.main"));
        // 能进入缓存的条件是默认不跳过缓存，并且打开缓存。
        if (!isSkipCache() && isCacheOpenning()) {
            CacheObject cacheObject = getCache().get(getCacheName(), cacheKey, isCacheNullObject());
            String cacheId = (String) cacheObject.getValue();
            if (StringUtil.isNotBlank(cacheId)) {// 能知道缓存id说明有这样东西，但是不一定在缓存中
                cacheKey = getPKString(StringUtil.build(cacheId, ".code.main"));
                cacheObject = getCache().get(getCacheName(), cacheKey, isCacheNullObject());
                boDefPo = (BoDefPo) cacheObject.getValue();
                if (BeanUtils.isNotEmpty(boDefPo)) {
                    return BeanCopier.copy(boDefPo);
                }
            }
        }

        boDefPo = boDefQueryDao.getByKey("getIdByCodeVersion", b().a("code", code).a("isMain", "Y").p());
        if (BeanUtils.isEmpty(boDefPo)) {
            return null;
        }

        // Unlike the withoutSub variant, this get uses the for-update flag, matching the other
        // tree loads.
        setForUpdate();
        boDefPo = get(boDefPo.getId());
        removeForUpdate();

        BoDefPo po = cascadeLoad(boDefPo.getId(), boDefPo);

        // 不是强制跳过缓存或者缓存打开才能加缓存
        if (!isSkipCache() && isCacheOpenning()) {
            cacheKey = getPKString(StringUtil.build(code, ".code.main"));
            getCache().set(getCacheName(), cacheKey, po.getId());
            // cascadeLoad returns the same instance it was given, so boDefPo and po share one id
            // here.
            cacheKey = getPKString(StringUtil.build(boDefPo.getId(), ".code.main"));
            getCache().set(getCacheName(), cacheKey, po);
        }

        return po;
    }

    @Override
    public BoDefPo getByCode(String code, int version) {
        BoDefPo boDefPo = null;
        // Keys include the version. For example, code "order" with version 2 gives "order.2.code",
        // and the object entry is "<id>.code".
        String cacheKey = getPKString(StringUtil.build(code, ".", version, ".code"));
        // 能进入缓存的条件是默认不跳过缓存，并且打开缓存。
        if (!isSkipCache() && isCacheOpenning()) {
            CacheObject cacheObject = getCache().get(getCacheName(), cacheKey, isCacheNullObject());
            String cacheId = (String) cacheObject.getValue();
            if (StringUtil.isNotBlank(cacheId)) {// 能知道缓存id说明有这样东西，但是不一定在缓存中
                cacheKey = getPKString(StringUtil.build(cacheId, ".code"));
                cacheObject = getCache().get(getCacheName(), cacheKey, isCacheNullObject());
                boDefPo = (BoDefPo) cacheObject.getValue();
                if (BeanUtils.isNotEmpty(boDefPo)) {
                    return BeanCopier.copy(boDefPo);
                }
            }
        }

        // Matches on code and version, with no isMain filter, so any version can be loaded, not
        // just the main one.
        boDefPo = boDefQueryDao.getByKey("getIdByCodeVersion", b().a("code", code).a("version", version).p());
        if (BeanUtils.isEmpty(boDefPo)) {
            return null;
        }

        setForUpdate();
        boDefPo = get(boDefPo.getId());
        removeForUpdate();

        BoDefPo po = cascadeLoad(boDefPo.getId(), boDefPo);

        // 不是强制跳过缓存或者缓存打开才能加缓存
        if (!isSkipCache() && isCacheOpenning()) {
            cacheKey = getPKString(StringUtil.build(code, ".", version, ".code"));
            getCache().set(getCacheName(), cacheKey, po.getId());
            cacheKey = getPKString(StringUtil.build(boDefPo.getId(), ".code"));
            getCache().set(getCacheName(), cacheKey, po);
        }

        return po;
    }

    /*
     * (non-Javadoc)
     * @see com.lc.ibps.base.bo.repository.BoDefRepository#loadSubWithoutAttrByCode(java.lang.String, int)
     */
    @Override
    public BoDefPo loadSubWithoutAttrByCode(String code, int version) {
        // Resolves the id by code and version, then builds only the relation tree, with no
        // attributes or table names.
        BoDefPo boDefPo = boDefQueryDao.getByKey("getIdByCodeVersion", b().a("code", code).a("version", version).p());
        if (BeanUtils.isEmpty(boDefPo)) {
            return null;
        }

        setForUpdate();
        boDefPo = get(boDefPo.getId());
        removeForUpdate();

        return loadSub(boDefPo.getId(), boDefPo);
    }

    /**
     * Follows the same path walk as cascadeLoad but loads no attributes. getAttr therefore sees
     * only whatever attribute list came back with the parent from get.
     */
    private BoDefPo loadSub(String path, BoDefPo boDefPo) {

        if (BeanUtils.isEmpty(boDefPo)) {
            return boDefPo;
        }

        List<BoDefRelPo> relList = boDefRelRepository.findByPP(boDefPo.getId(), path);
        for (BoDefRelPo relPo : relList) {
            setForUpdate();
            BoDefPo subBoDefPo = get(relPo.getSubId());
            removeForUpdate();
            if (BeanUtils.isNotEmpty(subBoDefPo)) {
                //子表数据结构信息入栈
                subBoDefPo.setFk(relPo.getFk());
                subBoDefPo.setFromAttr(relPo.getFromAttr());
                subBoDefPo.setFkRelAttribute(boDefPo.getAttr(relPo.getFromAttr()));
                subBoDefPo.setRelation(relPo.getRelation());
                // The path grows the same way as in cascadeLoad, so the same relation rows are
                // matched.
                loadSub(StringUtil.build(path, ".", relPo.getSubId()), subBoDefPo);
                //构建关联信息
                subBoDefPo.getBoDefRelList().add(relPo);
                boDefPo.addSubDef(subBoDefPo);
            }
        }

        return boDefPo;
    }

    @Override
    public boolean isExistsCode(String code, String isMain, String pid, String id) {
        return boDefQueryDao.isExistsCode(code, isMain, pid, id);
    }

    @Override
    public void exportBo(List<String> idList, String realFilePath) {
        // The target directory is created before the file is written.
        File dir = new File(realFilePath);
        if (!dir.exists() || (dir.exists() && dir.isFile())) {
            dir.mkdirs();
        }

        BoDefImpExpVo vo = new BoDefImpExpVo();
        String[] idArr = null;
        for (String id : idList) {
            // A limit of -1 keeps empty trailing parts. For example, "A" gives ["A"], "A:P1;P2:S1"
            // gives three parts, and "A::" gives ["A","",""].
            idArr = id.split(":", -1);
            parseExport(vo, idArr);
        }

        String strXml = iepStrategy.load(vo);
        // The file name is "boDef_" plus a millisecond timestamp plus the XML format's extension,
        // so repeated exports normally do not overwrite each other.
        String fileName = StringUtil.build("boDef_", TimeUtil.getDate(SystemClock.now(), "yyyyMMddHHmmssSSS"), ".", DataFormat.XML.value());

        FileUtil.writeFile(StringUtil.build(realFilePath, File.separator, fileName), strXml);
    }

    private void parseExport(BoDefImpExpVo vo, String[] idArr) {
        BoDefPo boDef = null;
        // A bare id exports the definition's whole loaded tree. Ids with more parts go to
        // transExportData, which reads parts 1 and 2, so such entries need at least three parts.
        if (idArr.length == 1) {
            boDef = getByDefId(idArr[0]);
            if (BeanUtils.isEmpty(boDef)) {
                return;
            }
            // Ids that resolve to nothing are skipped silently instead of failing the export.
            transSel(vo, boDef);
        } else {
            transExportData(vo, idArr);
        }
    }

    /**
     * Exports one definition plus explicitly listed parents (part 1) and children (part 2), each
     * list separated by semicolons.
     */
    private void transExportData(BoDefImpExpVo vo, String[] idArr) {
        setForUpdate();
        BoDefPo boDef = get(idArr[0]);
        removeForUpdate();
        if (BeanUtils.isEmpty(boDef)) {
            return;
        }
        if (BeanUtils.isNotEmpty(idArr[1])) {
            transPObject(vo, idArr[1], boDef);
        }

        // The root's parent relations are gathered first; the root itself is added only at the
        // end, so its relation list is already complete when it goes into the vo.
        if (BeanUtils.isNotEmpty(idArr[2])) {
            transSObject(vo, idArr[2], boDef);
        }
        boDef = loadAttr(boDef);
        addVoData(vo, boDef);
    }

    private void transSObject(BoDefImpExpVo vo, String sids, BoDefPo boDef) {
        // Each listed child is exported flat, with attributes but without its own sub-tree.
        String[] subArr = sids.split(";");
        BoDefPo subBoDef = null;
        BoDefRelPo relPo = null;
        for (String sub : subArr) {
            setForUpdate();
            subBoDef = get(sub);
            removeForUpdate();
            if (BeanUtils.isEmpty(subBoDef)) {
                continue;
            }
            subBoDef = loadAttr(subBoDef);
            // Removing before adding keeps a single copy of the relation when the list already
            // holds an equal entry.
            relPo = boDefRelRepository.getByPSID(boDef.getId(), subBoDef.getId());
            if (BeanUtils.isNotEmpty(relPo)) {
                subBoDef.getBoDefRelList().remove(relPo);
                subBoDef.getBoDefRelList().add(relPo);
            }

            addVoData(vo, subBoDef);
        }
    }

    private void transPObject(BoDefImpExpVo vo, String pids, BoDefPo boDef) {
        String[] upArr = pids.split(";");
        BoDefPo upBoDef = null;
        BoDefRelPo relPo = null;
        for (String up : upArr) {
            setForUpdate();
            upBoDef = get(up);
            removeForUpdate();
            if (BeanUtils.isEmpty(upBoDef)) {
                continue;
            }
            upBoDef = loadAttr(upBoDef);
            // The parent-to-root relation is attached to the root, not to the parent, so it is
            // exported with the root's relation list.
            relPo = boDefRelRepository.getByPSID(upBoDef.getId(), boDef.getId());
            if (BeanUtils.isNotEmpty(relPo)) {
                boDef.getBoDefRelList().remove(relPo);
                boDef.getBoDefRelList().add(relPo);
            }
            addVoData(vo, upBoDef);
        }
    }

    /**
     * Adds the definition and then each sub-definition recursively (pre-order), so parents always
     * come before their children in the vo.
     */
    private void transSel(BoDefImpExpVo vo, BoDefPo boDef) {
        addVoData(vo, boDef);
        List<BoDefPo> subList = boDef.getSubDefList();

        if (BeanUtils.isNotEmpty(subList)) {
            for (Iterator<BoDefPo> iterator = subList.iterator(); iterator.hasNext(); ) {
                BoDefPo subBoDef = iterator.next();
                transSel(vo, subBoDef);
            }
        }
    }

    private void addVoData(BoDefImpExpVo vo, BoDefPo boDef) {
        vo.addBoDef(boDef);
        // Every definition's relation rows go into the export along with it.
        vo.addBoDefRelList(boDef.getBoDefRelList());
    }

    /**
     * Sets each attribute's fieldName from its column mapping. For example, attribute "amount"
     * mapped to column "F_AMOUNT" gets F_AMOUNT; without a mapping it keeps "amount".
     */
    private List<BoAttributePo> loadFieldName(List<BoAttributePo> attrList, String defId) {
        if (BeanUtils.isEmpty(attrList)) {
            return attrList;
        }

        // Column rows are fetched once per definition and indexed by attribute code, instead of
        // one query per attribute.
        Map<String, BoAttrColumnPo> map = parseAttrColumn(defId);

        BoAttrColumnPo acPo = null;
        for (BoAttributePo attr : attrList) {
            acPo = map.get(attr.getCode());
            if (BeanUtils.isEmpty(acPo)) {
                attr.setFieldName(attr.getCode());
                continue;
            }

            attr.setFieldName(acPo.getFieldName());
        }

        return attrList;
    }

    private Map<String, BoAttrColumnPo> parseAttrColumn(String defId) {
        Map<String, BoAttrColumnPo> map = new HashMap<>();
        List<BoAttrColumnPo> attrColumnList = boAttrColumnRepository.findByDefId(defId);
        if (BeanUtils.isEmpty(attrColumnList)) {
            return map;
        }

        for (BoAttrColumnPo boAttrColumnPo : attrColumnList) {
            // If two column rows share an attribute code, the last one wins.
            map.put(boAttrColumnPo.getAttrCode(), boAttrColumnPo);
        }

        return map;
    }

    @Override
    public BoDefPo loadAttr(BoDefPo boDefPo) {
        if (BeanUtils.isEmpty(boDefPo)) {
            return null;
        }

        String defId = boDefPo.getId();

        List<BoAttributePo> attrList = boAttributeRepository.findByDefId(defId);

        loadFieldName(attrList, defId);

        boDefPo.setAttrList(attrList);

        return boDefPo;
    }

    @Override
    public String load(BoDefPo boDef, DataFormat dataFormat) {
        // An unsupported format yields null instead of an exception, and the same holds for parse
        // below.
        BoDefStrategy strategy = BoDefStrategyFactory.get(dataFormat);
        if (BeanUtils.isEmpty(strategy)) {
            return null;
        }
        return strategy.load(boDef);
    }

    @Override
    public BoDefPo parse(String str, DataFormat dataFormat) {
        BoDefStrategy strategy = BoDefStrategyFactory.get(dataFormat);
        if (BeanUtils.isEmpty(strategy)) {
            return null;
        }
        return strategy.parse(str);
    }

    @Override
    public List<BoDefPo> findById(String id, String dataType) {
        // Only "sub" (any case) treats the id as a sub id. Any other value, including null, treats
        // it as a parent id.
        if ("sub".equalsIgnoreCase(dataType)) {
            String subId = id;
            return findByKey("findBySubId", "findIdsBySubId", subId);
        }

        String parentId = id;
        return findByKey("findByParentId", "findIdsByParentId", parentId);
    }

    @Override
    public List<BoDefPo> findByCode(String code) {
        // Returns every version with this code, not only the main one.
        return findByKey("findByCode", "findIdsByCode", b().a("code", code).p());
    }

    @Override
    public List<BoDefPo> findByCode(String code, String dataType) {
        // Collects the related ids across all versions of the code. With "sub" it collects
        // parents; otherwise it collects children.
        List<String> ids = new ArrayList<String>();
        List<BoDefPo> currBoDefs = findByCode(code);

        if (BeanUtils.isEmpty(currBoDefs)) {
            return null;
        }

        List<BoDefRelPo> relList = null;
        for (BoDefPo po : currBoDefs) {
            if ("sub".equalsIgnoreCase(dataType)) {
                relList = boDefRelRepository.findBySubId(po.getId());
            } else {
                relList = boDefRelRepository.findByParentId(po.getId());
            }

            if (BeanUtils.isEmpty(relList))
                continue;

            for (BoDefRelPo rel : relList) {
                if ("sub".equalsIgnoreCase(dataType)) {
                    // Removing before adding removes duplicates and keeps each id at its last
                    // position. For example, B, C, B gives [C, B].
                    ids.remove(rel.getParentId());
                    ids.add(rel.getParentId());
                } else {
                    ids.remove(rel.getSubId());
                    ids.add(rel.getSubId());
                }
            }
        }
        // An empty result is returned as null, not as an empty list, and the version-filtered
        // variant below does the same.
        return BeanUtils.isEmpty(ids) ? null : findByIds(ids);
    }

    @Override
    public List<BoDefPo> findByCode(String code, int version, String dataType) {
        List<String> ids = new ArrayList<String>();
        List<BoDefPo> currBoDefs = findByCode(code);
        if (BeanUtils.isEmpty(currBoDefs)) {
            return null;
        }

        List<BoDefRelPo> relList = null;
        for (BoDefPo po : currBoDefs) {
            // Skips every stored version except the requested one; everything else matches the
            // unversioned method above.
            if (version != po.getVersion()) {
                continue;
            }
            if ("sub".equalsIgnoreCase(dataType)) {
                relList = boDefRelRepository.findBySubId(po.getId());
            } else {
                relList = boDefRelRepository.findByParentId(po.getId());
            }

            if (BeanUtils.isEmpty(relList))
                continue;

            for (BoDefRelPo rel : relList) {
                if ("sub".equalsIgnoreCase(dataType)) {
                    ids.remove(rel.getParentId());
                    ids.add(rel.getParentId());
                } else {
                    ids.remove(rel.getSubId());
                    ids.add(rel.getSubId());
                }
            }
        }
        return BeanUtils.isEmpty(ids) ? null : findByIds(ids);
    }

    @Override
    public BoDefPo getByFormId(String formId) {
        // Fetches a single definition through the getBoDefWithTable query, without cascading into
        // attributes or sub-definitions.
        return boDefQueryDao.getByKey("getBoDefWithTable", b().a("formId", formId).p());
    }

    /**
     * A lazily injected reference to this repository bean, used by isExistsOfMapInner to load the
     * existing record.
     */
    @Resource
    @Lazy
    private BoDefRepository boDefRepository;

}
