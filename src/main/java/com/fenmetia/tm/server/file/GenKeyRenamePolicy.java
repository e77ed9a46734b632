/*
 * Supplies integer keys for stored files. Each factory binds a GenKey to a fixed sequence name,
 * and the resulting policy's genKey forwards to GenKey.genKey with that name.
 */
package com.fenmetia.tm.server.file;

import com.fenmetia.tm.db.GenKey;

public abstract class GenKeyRenamePolicy {
	
	public static GenKeyRenamePolicy material(final GenKey genKey){
		return create("material_key", genKey);
	}	

	public static GenKeyRenamePolicy attachment(final GenKey genKey){
		return create("attachment_obj_key", genKey);
	}

	private static GenKeyRenamePolicy create(final String seqKey, final GenKey genKey){
		return new GenKeyRenamePolicy(){

			@Override
			public int genKey() throws Exception {				
				return genKey.genKey(seqKey);				
			}
		};
	}

	/**
	 * The private constructor keeps every subclass inside this class.
	 */
	private GenKeyRenamePolicy(){} 
	
	protected abstract int genKey() throws Exception;
	

}
