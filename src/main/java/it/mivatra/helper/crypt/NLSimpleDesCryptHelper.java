/*
 * Scrambles a string without any key: it pads it with spaces to whole 8-character chunks, reorders
 * the chunks and Base64-encodes the result, and decrypt undoes these steps in reverse order. With
 * an odd chunk count the middle chunk moves to the front and each half is reversed. With an even
 * count the chunk order is simply reversed.
 */
package it.mivatra.helper.crypt;

import it.mivatra.helper.NLStringHelper;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NLSimpleDesCryptHelper {
	public static int getChunkLength(){
		return 8;
	}

	public static String getPadCharacter(){
		return " ";
	}

	/**
	 * Splits the text into consecutive 8-character pieces. Callers must pass a length that is a
	 * multiple of 8, as addPad produces, because substring needs a full chunk at each step. Null
	 * or empty input gives an empty list.
	 */
	private static LinkedList<String> getChunks(String elementToChunk){
		LinkedList<String> ret = new LinkedList<String>();
		if(!NLStringHelper.isNullOrEmpty(elementToChunk))
			for (int i=0; i < elementToChunk.length(); i+= NLSimpleDesCryptHelper.getChunkLength())
				ret.add(elementToChunk.substring(i, NLSimpleDesCryptHelper.getChunkLength()+i));
		return ret;
	}

	public static String encrypt(String inVal) throws UnsupportedEncodingException{
		String cypherText = "";

		// Null or empty input returns an empty string and is not encoded.
		if(!NLStringHelper.isNullOrEmpty(inVal)){
			LinkedList<String> chunks = NLSimpleDesCryptHelper.getChunks(NLSimpleDesCryptHelper.addPad(inVal));

			if(chunks.size() % 2 == 1 ){
				// middle chunk first, then the left and right halves with their chunk order reversed
				List<String> chunksLeft = chunks.subList(0, chunks.size()/2);
				Collections.reverse(chunksLeft);
				String partLeft = NLStringHelper.listToString(chunksLeft);
				List<String> chunksRight = chunks.subList(chunks.size()/2 + 1, chunks.size());
				Collections.reverse(chunksRight);
				String partRight = NLStringHelper.listToString(chunksRight);

				// subList views share the backing list, so reversing them reorders chunks in
				// place; the middle index lies outside both views and stays put. With chunks A B C
				// D E the result is C + BA + ED, giving CBAED.
				cypherText = chunks.get(chunks.size()/2) + partLeft + partRight;				
			}
			else{
				Collections.reverse(chunks);
				cypherText = NLStringHelper.listToString(chunks);
			}
			cypherText = NLStringHelper.base64Encode(cypherText);
		}
		return cypherText;
	}

	public static String decrypt(String inVal) throws UnsupportedEncodingException{
		String plainText = "";

		if(!NLStringHelper.isNullOrEmpty(inVal)){
			inVal = NLStringHelper.base64Decode(inVal);

			LinkedList<String> chunks = NLSimpleDesCryptHelper.getChunks(inVal);

			if(chunks.size() % 2 == 1 ){
				// Inverse of the odd branch: chunk 0 is the former middle, the next size/2 chunks
				// are the reversed left half and the rest the reversed right half. CBAED becomes
				// AB + C + DE.
				List<String> chunksLeft = chunks.subList(1, (chunks.size()/2) + 1);
				Collections.reverse(chunksLeft);
				String partLeft = NLStringHelper.listToString(chunksLeft);
				List<String> chunksRight = chunks.subList((chunks.size()/2) + 1, chunks.size());
				Collections.reverse(chunksRight);
				String partRight = NLStringHelper.listToString(chunksRight);
                
				plainText = partLeft + chunks.get(0) + partRight;
			}
			else{
				Collections.reverse(chunks);
				plainText = NLStringHelper.listToString(chunks);
			}

			plainText = NLSimpleDesCryptHelper.removePad(plainText);
		}
		return plainText;			
	}

	/**
	 * Pads with spaces up to the next multiple of 8. Inputs of 8 or fewer characters pad to
	 * exactly 8, while longer ones always gain at least one space: length 10 gets 6 and length 16
	 * gets 8.
	 */
	private static String addPad(String inVal){
		int numPad = 0;

		if(inVal.length() <= NLSimpleDesCryptHelper.getChunkLength())
			numPad = NLSimpleDesCryptHelper.getChunkLength() - inVal.length();
		else{
			int multiply = inVal.length() / NLSimpleDesCryptHelper.getChunkLength();
			numPad = ((multiply + 1) * NLSimpleDesCryptHelper.getChunkLength()) - inVal.length();
		}

		for (int i=0; i< numPad; i++)
			inVal += NLSimpleDesCryptHelper.getPadCharacter();

		return inVal;
	}

	/**
	 * Relies on NLStringHelper.rtrim to drop the trailing spaces that addPad appended.
	 */
	private static String removePad(String inVal){
		return NLStringHelper.rtrim(inVal);
	}
}
