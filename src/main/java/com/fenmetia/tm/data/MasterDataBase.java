package com.fenmetia.tm.data;
public class MasterDataBase { public MasterDataBase(java.sql.ResultSet rs){} }
