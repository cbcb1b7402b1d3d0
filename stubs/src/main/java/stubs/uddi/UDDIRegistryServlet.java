/*
 * Stand-in for a UDDI version 2 registry, which no served package runs here. A servlet that reads
 * the SOAP body of inquiry and publish requests with uddi4j's own request classes and answers
 * from an in-memory store with uddi4j's response classes: save_* calls store businesses,
 * services (with their binding templates) and tModels and hand out keys; find_* calls filter them
 * by name (leading characters, ignoring case, unless exactNameMatch or caseSensitiveMatch is
 * asked for) and key; get_* calls return them by key, and an unknown key answers a UDDI fault.
 */
package stubs.uddi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.uddi4j.UDDIElement;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.service.BusinessServices;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.request.FindBinding;
import org.uddi4j.request.FindBusiness;
import org.uddi4j.request.FindService;
import org.uddi4j.request.FindTModel;
import org.uddi4j.request.GetBusinessDetail;
import org.uddi4j.request.GetServiceDetail;
import org.uddi4j.request.GetTModelDetail;
import org.uddi4j.request.SaveBusiness;
import org.uddi4j.request.SaveService;
import org.uddi4j.request.SaveTModel;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.BindingDetail;
import org.uddi4j.response.BusinessDetail;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessInfos;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.ErrInfo;
import org.uddi4j.response.Result;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceInfos;
import org.uddi4j.response.ServiceList;
import org.uddi4j.response.TModelDetail;
import org.uddi4j.response.TModelInfo;
import org.uddi4j.response.TModelInfos;
import org.uddi4j.response.TModelList;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.TModelBag;
import org.uddi4j.util.TModelKey;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Each POST runs under the servlet's lock. The first element of the SOAP Body picks the operation,
 * and answer builds a uddi4j response that is saved into a fresh envelope. A Refusal becomes a
 * SOAP fault with status 500. Entities and tokens live only in this instance's maps and are gone
 * once it is unloaded, unlike a UDDI registry, which keeps them.
 */
public class UDDIRegistryServlet extends HttpServlet {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String OPERATOR = "stand-in registry";

	private final Map businesses = new LinkedHashMap();
	private final Map services = new LinkedHashMap();
	private final Map tModels = new LinkedHashMap();
	private final List authTokens = new ArrayList();

	/**
	 * A request the registry refuses, answered as a UDDI fault.
	 */
	private static class Refusal extends Exception {
		int errno;
		String errCode;

		Refusal(int errno, String errCode, String message) {
			super(message);
			this.errno = errno;
			this.errCode = errCode;
		}
	}

	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Document answer;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document in = factory.newDocumentBuilder().parse(request.getInputStream());
			Element body = (Element) in.getDocumentElement().getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
			Element operation = firstElement(body);
			answer = envelope(factory);
			Element outBody = (Element) answer.getDocumentElement().getFirstChild();
			try {
				answer(operation).saveToXML(outBody);
			} catch (Refusal refusal) {
				fault(answer, outBody, refusal);
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			response.setContentType("text/xml; charset=utf-8");
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer), new StreamResult(response.getOutputStream()));
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private UDDIElement answer(Element operation) throws Exception {
		String name = operation.getLocalName();
		if (name.equals("get_authToken")) {
			// A token is issued whatever userID and cred the request carries, and none is ever
			// dropped, unlike a UDDI registry, which refuses unknown credentials with a fault.
			String token = "authToken:" + UUID.randomUUID();
			authTokens.add(token);
			return new AuthToken(OPERATOR, token);
		}
		if (name.equals("save_business")) {
			SaveBusiness save = new SaveBusiness(operation);
			// Only whether the token was issued is checked; saved entities are not tied to a
			// publisher, so any token may overwrite any business, where a UDDI registry answers
			// E_userMismatch.
			checkToken(save.getAuthInfoString());
			Vector saved = new Vector();
			for (Iterator it = save.getBusinessEntityVector().iterator(); it.hasNext();) {
				BusinessEntity business = (BusinessEntity) it.next();
				business.setBusinessKey(newKey(business.getBusinessKey()));
				business.setOperator(OPERATOR);
				businesses.put(business.getBusinessKey(), business);
				if (business.getBusinessServices() != null) {
					Vector own = business.getBusinessServices().getBusinessServiceVector();
					for (int i = 0; own != null && i < own.size(); i++) {
						saveService((BusinessService) own.get(i), business.getBusinessKey());
					}
				}
				saved.add(business);
			}
			BusinessDetail detail = new BusinessDetail(OPERATOR);
			detail.setBusinessEntityVector(saved);
			return detail;
		}
		if (name.equals("save_service")) {
			SaveService save = new SaveService(operation);
			checkToken(save.getAuthInfoString());
			Vector saved = new Vector();
			for (Iterator it = save.getBusinessServiceVector().iterator(); it.hasNext();) {
				BusinessService service = (BusinessService) it.next();
				BusinessEntity business = (BusinessEntity) businesses.get(service.getBusinessKey());
				if (business == null) {
					throw new Refusal(10210, DispositionReport.E_invalidKeyPassed, "Unknown businessKey " + service.getBusinessKey());
				}
				saveService(service, business.getBusinessKey());
				if (business.getBusinessServices() == null) {
					business.setBusinessServices(new BusinessServices());
				}
				Vector own = business.getBusinessServices().getBusinessServiceVector();
				for (Iterator o = own.iterator(); o.hasNext();) {
					if (((BusinessService) o.next()).getServiceKey().equals(service.getServiceKey())) {
						o.remove();
					}
				}
				own.add(service);
				saved.add(service);
			}
			ServiceDetail detail = new ServiceDetail(OPERATOR);
			detail.setBusinessServiceVector(saved);
			return detail;
		}
		if (name.equals("save_tModel")) {
			SaveTModel save = new SaveTModel(operation);
			checkToken(save.getAuthInfoString());
			Vector saved = new Vector();
			for (Iterator it = save.getTModelVector().iterator(); it.hasNext();) {
				TModel tModel = (TModel) it.next();
				tModel.setTModelKey(newKey(tModel.getTModelKey()));
				tModel.setOperator(OPERATOR);
				tModels.put(tModel.getTModelKey(), tModel);
				saved.add(tModel);
			}
			TModelDetail detail = new TModelDetail();
			detail.setOperator(OPERATOR);
			detail.setTModelVector(saved);
			return detail;
		}
		if (name.equals("find_business")) {
			FindBusiness find = new FindBusiness(operation);
			Vector infos = new Vector();
			for (Iterator it = businesses.values().iterator(); it.hasNext();) {
				BusinessEntity business = (BusinessEntity) it.next();
				// Only names are compared; the identifier, category and tModel bags and maxRows
				// are ignored, unlike a UDDI registry.
				if (nameMatches(find.getNameVector(), business.getNameVector(), find.getFindQualifiers())) {
					// ServiceInfos is always empty here, whereas a UDDI registry lists the
					// business's services in each businessInfo.
					BusinessInfo info = new BusinessInfo(business.getBusinessKey(), business.getDefaultNameString(), new ServiceInfos());
					infos.add(info);
				}
			}
			BusinessInfos businessInfos = new BusinessInfos();
			businessInfos.setBusinessInfoVector(infos);
			return new BusinessList(OPERATOR, businessInfos);
		}
		if (name.equals("find_service")) {
			FindService find = new FindService(operation);
			Vector infos = new Vector();
			for (Iterator it = services.values().iterator(); it.hasNext();) {
				BusinessService service = (BusinessService) it.next();
				if ((find.getBusinessKey() == null || find.getBusinessKey().equals(service.getBusinessKey()))
						&& nameMatches(find.getNameVector(), service.getNameVector(), find.getFindQualifiers())) {
					ServiceInfo info = new ServiceInfo(service.getServiceKey(), service.getDefaultNameString());
					info.setBusinessKey(service.getBusinessKey());
					infos.add(info);
				}
			}
			ServiceInfos serviceInfos = new ServiceInfos();
			serviceInfos.setServiceInfoVector(infos);
			return new ServiceList(OPERATOR, serviceInfos);
		}
		if (name.equals("find_tModel")) {
			FindTModel find = new FindTModel(operation);
			Vector wanted = find.getName() == null ? null : new Vector(java.util.Collections.singleton(find.getName()));
			Vector infos = new Vector();
			for (Iterator it = tModels.values().iterator(); it.hasNext();) {
				TModel tModel = (TModel) it.next();
				Vector names = tModel.getName() == null ? new Vector() : new Vector(java.util.Collections.singleton(tModel.getName()));
				if (nameMatches(wanted, names, find.getFindQualifiers())) {
					infos.add(new TModelInfo(tModel.getTModelKey(), tModel.getNameString()));
				}
			}
			TModelInfos tModelInfos = new TModelInfos();
			tModelInfos.setTModelInfoVector(infos);
			return new TModelList(OPERATOR, tModelInfos);
		}
		if (name.equals("find_binding")) {
			FindBinding find = new FindBinding(operation);
			BusinessService service = (BusinessService) lookup(services, find.getServiceKey());
			Vector templates = new Vector();
			Vector all = service.getBindingTemplates() == null ? null : service.getBindingTemplates().getBindingTemplateVector();
			for (int i = 0; all != null && i < all.size(); i++) {
				BindingTemplate template = (BindingTemplate) all.get(i);
				if (implementsAll(template, find.getTModelBag())) {
					templates.add(template);
				}
			}
			BindingDetail detail = new BindingDetail(OPERATOR);
			detail.setBindingTemplateVector(templates);
			return detail;
		}
		if (name.equals("get_businessDetail")) {
			BusinessDetail detail = new BusinessDetail(OPERATOR);
			detail.setBusinessEntityVector(lookupAll(businesses, new GetBusinessDetail(operation).getBusinessKeyStrings()));
			return detail;
		}
		if (name.equals("get_serviceDetail")) {
			ServiceDetail detail = new ServiceDetail(OPERATOR);
			detail.setBusinessServiceVector(lookupAll(services, new GetServiceDetail(operation).getServiceKeyStrings()));
			return detail;
		}
		if (name.equals("get_tModelDetail")) {
			TModelDetail detail = new TModelDetail();
			detail.setOperator(OPERATOR);
			detail.setTModelVector(lookupAll(tModels, new GetTModelDetail(operation).getTModelKeyStrings()));
			return detail;
		}
		// Other calls, such as the delete_* operations and get_bindingDetail, fail here with
		// E_unsupported, though a UDDI version 2 registry supports them.
		throw new Refusal(10050, DispositionReport.E_unsupported, "Unsupported call " + name);
	}

	private void saveService(BusinessService service, String businessKey) {
		service.setBusinessKey(businessKey);
		service.setServiceKey(newKey(service.getServiceKey()));
		Vector templates = service.getBindingTemplates() == null ? null : service.getBindingTemplates().getBindingTemplateVector();
		for (int i = 0; templates != null && i < templates.size(); i++) {
			BindingTemplate template = (BindingTemplate) templates.get(i);
			template.setServiceKey(service.getServiceKey());
			template.setBindingKey(newKey(template.getBindingKey()));
		}
		services.put(service.getServiceKey(), service);
	}

	private void checkToken(String token) throws Refusal {
		if (!authTokens.contains(token)) {
			throw new Refusal(10120, DispositionReport.E_authTokenRequired, "A valid authentication token is required");
		}
	}

	private static String newKey(String key) {
		// A key sent with a save is kept even if it was never issued, so the save creates an
		// entity under it, where a UDDI registry answers E_invalidKeyPassed.
		return (key == null || key.length() == 0) ? UUID.randomUUID().toString().toUpperCase() : key;
	}

	private static Object lookup(Map store, String key) throws Refusal {
		Object found = (key == null) ? null : store.get(key);
		if (found == null) {
			throw new Refusal(10210, DispositionReport.E_invalidKeyPassed, "Unknown key " + key);
		}
		return found;
	}

	private static Vector lookupAll(Map store, Vector keys) throws Refusal {
		Vector found = new Vector();
		for (int i = 0; keys != null && i < keys.size(); i++) {
			found.add(lookup(store, (String) keys.get(i)));
		}
		return found;
	}

	private static boolean implementsAll(BindingTemplate template, TModelBag bag) {
		if (bag == null || bag.getTModelKeyVector() == null) {
			return true;
		}
		List keys = new ArrayList();
		Vector infos = template.getTModelInstanceDetails() == null ? null : template.getTModelInstanceDetails().getTModelInstanceInfoVector();
		for (int i = 0; infos != null && i < infos.size(); i++) {
			keys.add(((TModelInstanceInfo) infos.get(i)).getTModelKey());
		}
		for (Iterator it = bag.getTModelKeyVector().iterator(); it.hasNext();) {
			if (!keys.contains(((TModelKey) it.next()).getText())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether one of the names matches one of the wanted names; no wanted name matches everything.
	 */
	private static boolean nameMatches(Vector wanted, Vector names, FindQualifiers qualifiers) {
		if (wanted == null || wanted.isEmpty()) {
			return true;
		}
		boolean exact = false;
		boolean caseSensitive = false;
		Vector qualifierVector = qualifiers == null ? null : qualifiers.getFindQualifierVector();
		for (int i = 0; qualifierVector != null && i < qualifierVector.size(); i++) {
			String text = ((FindQualifier) qualifierVector.get(i)).getText();
			exact |= FindQualifier.exactNameMatch.equals(text);
			caseSensitive |= FindQualifier.caseSensitiveMatch.equals(text);
		}
		for (int w = 0; w < wanted.size(); w++) {
			String want = ((Name) wanted.get(w)).getText();
			for (int n = 0; names != null && n < names.size(); n++) {
				String name = ((Name) names.get(n)).getText();
				if (!caseSensitive) {
					want = want.toLowerCase();
					name = name.toLowerCase();
				}
				if (exact ? name.equals(want) : name.startsWith(want)) {
					return true;
				}
			}
		}
		return false;
	}

	private static Element firstElement(Node parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) child;
			}
		}
		return null;
	}

	private static Document envelope(DocumentBuilderFactory factory) throws Exception {
		Document answer = factory.newDocumentBuilder().newDocument();
		Element envelope = answer.createElementNS(SOAP_ENV, "SOAP-ENV:Envelope");
		envelope.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:SOAP-ENV", SOAP_ENV);
		answer.appendChild(envelope);
		envelope.appendChild(answer.createElementNS(SOAP_ENV, "SOAP-ENV:Body"));
		return answer;
	}

	private static void fault(Document answer, Element body, Refusal refusal) {
		Element fault = answer.createElementNS(SOAP_ENV, "SOAP-ENV:Fault");
		body.appendChild(fault);
		Element code = answer.createElement("faultcode");
		code.appendChild(answer.createTextNode("SOAP-ENV:Client"));
		fault.appendChild(code);
		Element string = answer.createElement("faultstring");
		string.appendChild(answer.createTextNode("Client Error"));
		fault.appendChild(string);
		Element detail = answer.createElement("detail");
		fault.appendChild(detail);
		DispositionReport report = new DispositionReport();
		report.setGeneric("2.0");
		report.setOperator(OPERATOR);
		Result result = new Result(String.valueOf(refusal.errno));
		result.setErrInfo(new ErrInfo(refusal.errCode, refusal.getMessage()));
		Vector results = new Vector();
		results.add(result);
		report.setResultVector(results);
		report.saveToXML(detail);
	}
}
