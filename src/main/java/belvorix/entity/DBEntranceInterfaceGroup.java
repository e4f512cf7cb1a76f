/*
 * Collects entities per database entry so they can be saved as one unit. dbels and entitys are
 * parallel lists: index i of entitys holds the entities queued for dbels.get(i). SaveToDB first
 * saves every group, then commits each connection that is not in auto-commit and turns auto-commit
 * back on. If any step throws, each connection not in auto-commit is rolled back, rollback
 * failures have their stack frames appended to the original exception's, and the original is
 * rethrown wrapped in RuntimeExceptionHandler.
 */
package belvorix.entity;

import belvorix.util.RuntimeExceptionHandler;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class DBEntranceInterfaceGroup {
    /**
     * indexOf uses equals, so an entry already present gets its entities appended to its existing
     * group.
     */
    private List<DBEntranceInterface> dbels;
    private List<List<AbstractorDBEntity>> entitys;
    public  DBEntranceInterfaceGroup(){
        dbels = new ArrayList<DBEntranceInterface>();
        entitys = new ArrayList<List<AbstractorDBEntity>>();
    } 
    public void setDBEntranceInterface(DBEntranceInterface dbe,List<? extends AbstractorDBEntity> dbEntitys){
        // An empty list adds nothing, not even the entry itself; the single-entity overload has no
        // such check.
        if(!dbEntitys.isEmpty()){
            if(dbels.isEmpty()){
                addNew(dbe,dbEntitys);
            }else{
                int dbepos = dbels.indexOf(dbe);
                if(dbepos>=0){
                    entitys.get(dbepos).addAll(dbEntitys);
                }else{
                    addNew(dbe,dbEntitys);
                }
            }
        }
    }
    private void addNew(DBEntranceInterface dbe,List<? extends AbstractorDBEntity> dbEntitys){
        dbels.add(dbe);
        ArrayList<AbstractorDBEntity> entityls = new ArrayList<AbstractorDBEntity>();
        entityls.addAll(dbEntitys);
        entitys.add(entityls);
    }
        private void addNew(DBEntranceInterface dbe,AbstractorDBEntity dbEntitys){
        dbels.add(dbe);
        ArrayList<AbstractorDBEntity> entityls = new ArrayList<AbstractorDBEntity>();
        entityls.add(dbEntitys);
        entitys.add(entityls);
    }
    public void setDBEntranceInterface(DBEntranceInterface dbe,AbstractorDBEntity dbEntity){
        if(dbels.isEmpty()){
            addNew(dbe,dbEntity);
        }else{
            int dbepos = dbels.indexOf(dbe);
            if(dbepos>=0){
                entitys.get(dbepos).add(dbEntity);
            }else{
                addNew(dbe,dbEntity);
            }
        }
    }
    /**
     * Returns true without any work when nothing is queued.
     */
    public boolean SaveToDB(){
        if(!dbels.isEmpty()){
            Connection conn;
            int size = dbels.size();
            int i = 0;
            try{
                // Every group is saved before any commit, so a failure in a later save leads to
                // rollback on every connection.
                for(i=0; i<size; i++){
                    ((DBAction)dbels.get(i)).SaveToDB(entitys.get(i), false);
                }
                for(i=0; i<size; i++){
                    conn = ((DBAction)dbels.get(i)).getConnection();
                    // Connections already in auto-commit are skipped. A commit failure partway
                    // through reaches the catch, which rolls back only the connections that are
                    // still out of auto-commit.
                    if(!conn.getAutoCommit()){
                        conn.commit();
                        conn.setAutoCommit(true);
                    }
                }
                return true;
            }catch(Exception ex){
                for(int j=0; j<size; j++){
                    conn = ((DBAction)dbels.get(j)).getConnection();
                    // Each rollback has its own try, so one failure does not stop the remaining
                    // rollbacks.
                    try{
                        if(!conn.getAutoCommit()){
                            conn.rollback();
                            conn.setAutoCommit(true);                            
                        }
                    }catch(Exception exx){
                        // 将回滚异常的堆栈追加到原异常之后
                        StackTraceElement[] stes = ex.getStackTrace();
                        StackTraceElement[] stens;
                        int stel = stes.length;                        
                        StackTraceElement[] exxstes = exx.getStackTrace();
                        // E.g. 10 original frames and 4 rollback frames give 14, with the original
                        // frames first.
                        stens = new StackTraceElement[stel+ exxstes.length];
                        for(int k=0; k<stens.length; k++){
                            if(k<stel) stens[k] = stes[k];
                            else stens[k] = exxstes[k-stel];
                        }
                        ex.setStackTrace(stens);
                    }
                }
                throw new RuntimeExceptionHandler(ex);
            }
        }
        return true;
    }
}
