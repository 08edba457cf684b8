/*
 * Contract for storing Index rows locally and reading or deleting them by type.
 */
package com.seldelix.answer.dao;

import com.seldelix.answer.entity.Index;

import java.util.List;

public interface IndexDao {
    long sava(Index index);
    List<Index> getNewestData(int id);
    long  deleteData(int id);
}
