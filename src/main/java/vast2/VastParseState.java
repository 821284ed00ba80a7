package vast2;

import L1.l_2;

import B1.d_2;

import D1.c_2;

import Z1.v_2;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import vast.VastResponseCallback;

public final class VastParseState extends c_2
{
	public l_2 outerRef;
	public Object result;
	public int label;
	public v_2 url;
	public Set set;
	public VastResponseCallback owner;
	public l_2 innerRef;
	public List list;
	public Document document;
	public String text;
	public Iterator iterator;
	public int index;
	public VastPage page;
	public Element element;
	
	public VastParseState(d_2 state)
	{
		super(state);
	}
	
	@Override
	public Object invokeSuspend(Object result) throws IOException, ParserConfigurationException, SAXException
	{
		this.result = result;
		// The top bit of label is set, then parseAds is re-entered with this object and null or 0
		// for every other argument.
		this.label |= 0x80000000;
		// IO, parser-configuration and SAX exceptions from parseAds pass straight out of
		// invokeSuspend.
		return VastResponseCallback.parseAds(null, null, 0, null, null, null, null, null, null, null, this);
	}
}
