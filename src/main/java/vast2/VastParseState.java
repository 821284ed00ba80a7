/*
 * Holds the locals of a suspended parseAds call, such as the url, seen set, wrapper list,
 * document, iterator and current page, so the call can continue after a suspension. invokeSuspend
 * stores the resumed result and re-enters parseAds with only this object carrying data.
 */
package vast2;

import kotlin.jvm.internal.Ref;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import okhttp3.HttpUrl;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import vast.VastResponseCallback;

public final class VastParseState extends ContinuationImpl
{
	public Ref.IntRef outerRef;
	public Object result;
	public int label;
	public HttpUrl url;
	public Set seen;
	public VastResponseCallback owner;
	public Ref.IntRef innerRef;
	public List wrappers;
	public Document document;
	public String sequence;
	public Iterator iterator;
	public int maxAds;
	public VastPage page;
	public Element element;
	
	public VastParseState(Continuation state)
	{
		super(state);
	}
	
	@Override
	public Object invokeSuspend(Object result)
	{
		this.result = result;
		// Only the top bit of label is set; its lower bits are kept.
		this.label |= 0x80000000;
		return VastResponseCallback.parseAds(null, null, 0, null, null, null, null, null, null, null, this);
	}
}
