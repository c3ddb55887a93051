/*
 * Saves changed message templates as a Callable that returns null. The map is read as
 * transaction-text keys, each with a List of MsgTemplate. Null or empty lists are skipped, and
 * only templates reporting isDirtied are passed to the DAO's update. An SQLException from update
 * ends call and leaves later templates unsaved.
 */
package com.branevex;

import com.branevex.db.MsgTemplateDao;
import com.branevex.db.model.MsgTemplate;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

final class MsgTemplateSaveTask implements Callable<Object> {

  final Map map;

  final MsgTemplateDao dao;

  MsgTemplateSaveTask(Map map, MsgTemplateDao dao) {
    this.map = map;
    this.dao = dao;
  }

  @Override
  public final Object call() throws SQLException {
    for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
      String txnTxt = (String) iterator.next();
      List templates = (List) map.get(txnTxt);
      if (templates != null && templates.size() > 0) {
        for (Iterator templateIterator = templates.iterator(); templateIterator.hasNext();) {
          MsgTemplate msgTemplate = (MsgTemplate) templateIterator.next();
          if (msgTemplate.isDirtied())
            dao.update(msgTemplate);
        }
      }
    }
    return null;
  }
}
