/*
 * Contract for storing pushed answer and question ids locally and listing the ids that occur more
 * than once.
 */
package com.seldelix.answer.dao;

import com.seldelix.answer.entity.AnsPush;
import com.seldelix.answer.entity.MyAnswer;

import java.util.List;

public interface AnsPushDao {
   long sava(MyAnswer answer);
   List<MyAnswer> getAnswerData(int id);
   long getNewID(AnsPush pushs);
    List<AnsPush> getMaxAnsid();
    long savaask(AnsPush pushs);
    List<AnsPush> getMaxAskid();
}
