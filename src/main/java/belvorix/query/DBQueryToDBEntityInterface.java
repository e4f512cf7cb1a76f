/*
 * A query that also names the entity class its rows map to.
 */
package belvorix.query;

import belvorix.entity.AbstractorDBEntity;

public interface DBQueryToDBEntityInterface extends DBQueryInterface {

	Class<? extends AbstractorDBEntity> getDBEntityClass();
	
}
