/*
 * Checks a SOAP reply, and the SAML message it carries, against one outgoing request whose type
 * and ID are fixed at construction. validateResponse(Envelope) first checks the envelope's shape:
 * exactly one body object, not a Fault, and of the type the request expects. It then runs
 * OpenSAML's "saml2-core-schema-validator" suite on that object. validateResponse(XMLObject)
 * checks an ArtifactResponse or Response for a matching InResponseTo, a Success status and allowed
 * content. Every problem is reported as a ValidationException.
 */
package com.galtenex.am.saml.impl;

import com.galtenex.am.saml.SAMLConstants2;
import com.galtenex.am.saml.SAMLStatusException;

import org.opensaml.saml2.core.ArtifactResponse;
import org.opensaml.saml2.core.Response;
import org.opensaml.ws.soap.soap11.Envelope;
import org.opensaml.ws.soap.soap11.Fault;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.validation.ValidationException;
import org.opensaml.xml.validation.ValidatorSuite;

/**
 * <p>
 * Validates SOAP envelopes and SAML2 responses (schema, InResponseTo id and status).
 * </p>
 */
public class SAMLResponseValidator 
{
	/**
	 * requestType selects which body object is expected; a value matching neither known constant
	 * skips both the type check and the schema validation.
	 */
	private String    requestType 	= null;
	private String    requestId   	= null;
	/**
	 * This flag applies only to Response messages; an ArtifactResponse's InResponseTo is always
	 * compared with requestId.
	 */
	private boolean   validateResponseWithRequestId = false;    
	
	SAMLResponseValidator(String requestType, String requestId, boolean validateResponseWithRequestId)
	{
		this.requestId  = requestId;
		this.requestType = requestType;
		this.validateResponseWithRequestId = validateResponseWithRequestId;
	}
	
	/**
	 * Creates a validator for the response to one request.
	 * @param    requestType SAMLConstants2.REQUEST_TYPE_ARTIFACT_RESOLUTION or REQUEST_TYPE_ATTRIBUTE_QUERY
	 * @param    requestId the ID of the request, matched against the response's InResponseTo
	 * @param    validateResponseWithRequestId whether a Response's InResponseTo must match requestId
	 * @return Newly created SAMLResponseValidator object
	 */
	public static SAMLResponseValidator newInstance(String requestType, String requestId, boolean validateResponseWithRequestId)
	{
		return new SAMLResponseValidator(requestType, requestId, validateResponseWithRequestId);
	}
	
	public String getRequestType()
	{
		return this.requestType;
	}
	
	
	public void validateResponse(Envelope soapResponse) throws ValidationException
	{
		validateEnvelope(soapResponse);
		ValidatorSuite validatorSuite = Configuration.getValidatorSuite("saml2-core-schema-validator");
		XMLObject response = null;
		
		// When requestType equals a constant exactly, validateEnvelope above has already confirmed
		// the object's class, so the cast cannot fail for that case.
		if(requestType.equalsIgnoreCase(SAMLConstants2.REQUEST_TYPE_ARTIFACT_RESOLUTION))
			response = (ArtifactResponse)(soapResponse.getBody().getUnknownXMLObjects().get(0));
		else if(requestType.equalsIgnoreCase(SAMLConstants2.REQUEST_TYPE_ATTRIBUTE_QUERY))
			response = (Response)(soapResponse.getBody().getUnknownXMLObjects().get(0));
		
		// response stays null for an unrecognized request type, and then no schema validation
		// runs.
		if(response != null)
			validatorSuite.validate(response);		
	}	
	
	
	public void validateResponse(XMLObject responseObject) throws ValidationException
	{
		// Any object that is neither type passes without a check. For an ArtifactResponse only the
		// wrapper is checked here; its inner Response needs its own call.
		if(responseObject instanceof ArtifactResponse)
		{
			validateArtifactResponse((ArtifactResponse)responseObject);
		}
		else if(responseObject instanceof Response)
		{
			validateSAMLResponse((Response)responseObject);
		}			
	}
	
	private void validateEnvelope(Envelope envelope) throws ValidationException
	{
		// An empty body passes this size check, and the get(0) below then throws
		// IndexOutOfBoundsException instead of ValidationException.
		if(envelope.getBody().getUnknownXMLObjects().size() > 1)
			throw new ValidationException("SOAP envelope contains more than " +
								"one object");
		
		// A SOAP Fault becomes a ValidationException whose text carries the fault code and the
		// fault message.
		if(envelope.getBody().getUnknownXMLObjects().get(0) instanceof Fault)
			throw new ValidationException("SOAP returned faultcode: " + 
					((Fault)(envelope.getBody().getUnknownXMLObjects().get(0)))
					.getCode().getValue().toString() +"; message: " +
					((Fault)(envelope.getBody().getUnknownXMLObjects().get(0)))
					.getMessage().getValue());
		
		if(requestType.equals(SAMLConstants2.REQUEST_TYPE_ARTIFACT_RESOLUTION))
		{
			if(!(envelope.getBody().getUnknownXMLObjects().get(0) instanceof ArtifactResponse))
				throw new ValidationException("SOAP envelope does not contain " +
						requestType + "response object");
		}
		else if(requestType.equals(SAMLConstants2.REQUEST_TYPE_ATTRIBUTE_QUERY))
		{
			if(!(envelope.getBody().getUnknownXMLObjects().get(0) instanceof Response))
				throw new ValidationException("SOAP envelope does not contain " +
						requestType + "response object");
		}
	}
	
	private void validateArtifactResponse(ArtifactResponse artifactResponse) throws ValidationException
	{
		if(!artifactResponse.getInResponseTo().equals(this.requestId))
			throw new ValidationException(requestType + " InResponseTo id does " +
						"no correspond to the Artifact Resolve id,"+ 
						" Artifact Response InResponseTo id was " +
			      artifactResponse.getInResponseTo() + ", Artifact Resolve id was "
			      + this.requestId);
		
		// Only the exact Success status URI passes; any other status is wrapped in a
		// SAMLStatusException and carried as the cause.
		if(!artifactResponse.getStatus().getStatusCode().getValue().equals(
			"urn:oasis:names:tc:SAML:2.0:status:Success"))
			throw new ValidationException(new SAMLStatusException(artifactResponse
					.getStatus()));
		
		// A null message, or one that is not a Response, such as a bare Assertion, fails here.
		if(!(artifactResponse.getMessage()instanceof Response)){
			throw new ValidationException("Artifact Response does not contain Response object");
		}
	}
	
	private void validateSAMLResponse(Response samlResponse) throws ValidationException
	{  
		// Because of the short-circuit, InResponseTo is read only when the flag is set.
		if(validateResponseWithRequestId && !samlResponse.getInResponseTo().equals(this.requestId))                                      
			throw new ValidationException(requestType + 
					"\'s response InResponseTo id does " +
	                         "no correspond to its request (e.g. Artifact Resolve/Attribute Query) id, " +
                                                  requestType +
	                         "'s response InResponseTo id was \"" + samlResponse.getInResponseTo() +
	                         "\", its request id was \"" + this.requestId+"\""); 
        
        
		if(!samlResponse.getStatus().getStatusCode().getValue().equals(
		                 "urn:oasis:names:tc:SAML:2.0:status:Success"))
			throw new ValidationException(new SAMLStatusException(samlResponse.getStatus()));
		// Zero assertions or one assertion are accepted; two or more fail.
		if(samlResponse.getAssertions().size() >1)
			throw new ValidationException("Response contains more than one Assertion");
	}
}
