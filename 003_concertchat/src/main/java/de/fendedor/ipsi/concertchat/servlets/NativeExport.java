/*
 * Serves one chat room's stored content over HTTP, using the channel ID taken from the request
 * header "channelID". A GET streams the room to the client as a file download through
 * RoomNativeExport.exportRoom. A PUT passes the request body to RoomNativeExport.importRoom.
 */
package de.fendedor.ipsi.concertchat.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NativeExport extends HttpServlet
{
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String channelID = request.getHeader("channelID");

		response.setContentType("text/plain");
		// Both headers are set before exportRoom writes to the body, since headers cannot change
		// once the response is committed.
		response.setHeader("Content-Disposition", "attachment;filename=\"meetingTemplate.txt\"");

		ServletOutputStream outStream = response.getOutputStream( );
		RoomNativeExport.exportRoom(channelID, outStream);
	}
	
	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// A missing or empty header makes importRoom fall back to the channel ID stored in the
		// uploaded stream.
		String channelID = request.getHeader("channelID");
		ServletInputStream inputStream = request.getInputStream();
		RoomNativeExport.importRoom(channelID, inputStream);
	}
	
}
