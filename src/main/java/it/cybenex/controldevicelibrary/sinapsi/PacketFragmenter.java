/*
 * Splits a payload into FragmentedTlv frames, each carrying two header bytes (the fragment count,
 * then the fragment's zero-based index) ahead of at most chunkSize minus 2 payload bytes; an empty
 * payload yields an empty list and a frame construction failure yields null.
 */
package it.cybenex.controldevicelibrary.sinapsi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PacketFragmenter {

	public List<FragmentedTlv> fragment(byte payload[], byte chunkSize, byte messageNumber) {
		
		// Room left after the two header bytes, so chunkSize must exceed 2. E.g. 10 bytes with
		// chunkSize 6: size 4, items 2, rest 2, giving frame data lengths 6, 6 and 4.
		int size = chunkSize - 2;
		int items = payload.length / size;
		int rest = payload.length % size;
		List<byte[]> chunks = new ArrayList<byte[]>();
		
		int startAt = 0;
		int endAt = 0;
		for (int i = 0; i < items; i++) {
			endAt += size;
			byte[] chunk = Arrays.copyOfRange(payload, startAt, endAt);
			chunks.add(chunk);
			startAt = endAt;
		}

		if(rest > 0) {
			byte[] chunk = Arrays.copyOfRange(payload, startAt, startAt + rest);
			chunks.add(chunk);
		}
		
		List<FragmentedTlv> frameList = new ArrayList<FragmentedTlv>();		
		byte chunksNumber = (byte)chunks.size();
		byte chunkNumber = 0; 
		
		for(byte[] chunk : chunks) {
			try {
				// each fragment starts with the number of fragments and its own index
				byte[] data = new byte[chunk.length + 2];
				data[0] = chunksNumber;
				data[1] = chunkNumber;
				System.arraycopy(chunk, 0, data, 2, chunk.length);
				
				FragmentedTlv frame = new FragmentedTlv(Tlv.TlvType.FragmentedPacket, messageNumber, (byte)data.length, data);
				frameList.add(frame);			
				chunkNumber++;
			}catch(Exception e) {
				e.printStackTrace();
				frameList = null;
				break;
			}
		}
		
		return frameList;
	}

}
