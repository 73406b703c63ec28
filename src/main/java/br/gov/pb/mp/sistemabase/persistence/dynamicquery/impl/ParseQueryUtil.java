/*
 * Pulls the named placeholders out of statement text, in order and with duplicates kept.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

import java.util.ArrayList;
import java.util.List;

public class ParseQueryUtil {
	private static final String SEPARATORS = " \n\r\f\t,()=<>&|+-=/*'^![]#~\\"; 
	
	public static List getParameterNames(String string){
		
		List result = new ArrayList();
		
		if(string != null){
			int pos = string.indexOf(":");
			char[] work = string.toCharArray();
			
			// Each ':' starts a name that runs up to the next separator or the end of the text.
			// For example, 'a = :id and b=:name)' yields id and name; a ':' followed directly by a
			// separator gives an empty name.
			while(pos != -1){
				int index = pos+1;
				
				while(index < work.length){
					char ch = work[index];
					if(SEPARATORS.indexOf(ch) != -1) break;
					index+=1;
				}
				
				result.add(string.substring(pos+1,index));
				pos = string.indexOf(":",pos+1);
			}
		}
		
		return result;
	}
}
