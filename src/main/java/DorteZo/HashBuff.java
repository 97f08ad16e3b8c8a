/*
 * Collects bytes as tag-length-value records and hashes the collected bytes with SHA-1 or SHA-256;
 * key and sigAlgo travel with the buffer.
 */
package DorteZo;

import DormeRel.Basic;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

public class HashBuff {
 public   List<Byte> hash = new ArrayList<Byte>(); 
 public   PublicKey key = null;
 public   String sigAlgo; 
      

	/**
	 * Length is one byte taken by byteValue, so a 300-byte value writes 44. A null buffer writes
	 * the tag with length 0 and no value.
	 */
	public void addTLV (Integer tag, List<Byte> buff) {
		Integer L; 
		hash.add(tag.byteValue());	//TAG
		if (buff != null) {
			L=buff.size();
			hash.add(L.byteValue());	// Length
			hash.addAll(buff); 
		}
		else {
			Byte e=0x00; 
			hash.add(e); 
		}

	}

	public List<Byte> sha1hash() throws NoSuchAlgorithmException{
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] digest = md.digest( Basic.toPrimitives( Basic.toBytes( hash ) ) );
		return Basic.toByteList(digest);
	}

	/**
	 * Same digest as sha1hash, returned as a plain array.
	 */
	public byte[] sha1hash_row() throws NoSuchAlgorithmException{
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		return md.digest( Basic.toPrimitives( Basic.toBytes( hash ) ) );
	}
	
	List<Byte> sha256hash() throws NoSuchAlgorithmException{
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] digest = md.digest( Basic.toPrimitives( Basic.toBytes( hash ) ) );
		return Basic.toByteList(digest);
	}
	
}
