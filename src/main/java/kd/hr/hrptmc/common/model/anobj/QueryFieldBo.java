package kd.hr.hrptmc.common.model.anobj;

import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

/**
 * A query field of an analysis object: its name, alias, path and value type.
 */
public class QueryFieldBo extends QueryFieldCommonBo {
}
