package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.ModObj;

import java.sql.Timestamp;
import java.util.List;

/**
 * 최근 변경 객체 조회용
 *
 */
public interface ModListDaoIF {

	/**
	 * 마지막 로그인 이후 변경된 객체 목록을 읽는다.
	 */
	List<ModObj> loadLatestModObjList(int companyKey, Timestamp lastLoginAt);
}
