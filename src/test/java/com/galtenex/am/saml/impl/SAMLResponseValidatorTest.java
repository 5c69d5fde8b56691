/*
 * Tests SAMLResponseValidator's two stages against the ArtifactResponse in the
 * artifact-response.xml resource, changing one field at a time. Each rejection goes through the
 * same envelope-then-body sequence that SPExample uses. The assertions check which words the
 * ValidationException message holds, or, for a failed status, its SAMLStatusException cause.
 * OpenSAML is bootstrapped once for the class, since builders and unmarshallers come from its
 * Configuration.
 */
package com.galtenex.am.saml.impl;

import static org.junit.Assert.*;

import com.galtenex.am.saml.SAMLConstants2;
import com.galtenex.am.saml.SAMLStatusException;

import java.io.InputStream;

import javax.xml.namespace.QName;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.ArtifactResponse;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Response;
import org.opensaml.ws.soap.soap11.Body;
import org.opensaml.ws.soap.soap11.Envelope;
import org.opensaml.ws.soap.soap11.Fault;
import org.opensaml.ws.soap.soap11.FaultCode;
import org.opensaml.ws.soap.soap11.FaultString;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.validation.ValidationException;
import org.w3c.dom.Element;

public class SAMLResponseValidatorTest {
    private static final String AR = SAMLConstants2.REQUEST_TYPE_ARTIFACT_RESOLUTION;
    private static final String AQ = SAMLConstants2.REQUEST_TYPE_ATTRIBUTE_QUERY;

    @BeforeClass
    public static void bootstrap() throws Exception {
        DefaultBootstrap.bootstrap();
    }

    /** The ArtifactResponse to _resolve1 of artifact-response.xml, holding a Response to _authn1 */
    private static ArtifactResponse artifactResponse() throws Exception {
        try (InputStream in = SAMLResponseValidatorTest.class.getResourceAsStream("/artifact-response.xml")) {
            Element root = Configuration.getParserPool().parse(in).getDocumentElement();
            Envelope envelope = (Envelope) Configuration.getUnmarshallerFactory().getUnmarshaller(root).unmarshall(root);
            // remove(0) detaches the ArtifactResponse from its parsed envelope so that envelope()
            // can add it to a new body, because an OpenSAML object that already has a parent
            // cannot be added to a second one.
            return (ArtifactResponse) envelope.getBody().getUnknownXMLObjects().remove(0);
        }
    }

    private static Response response() throws Exception {
        ArtifactResponse artifactResponse = artifactResponse();
        Response response = (Response) artifactResponse.getMessage();
        // Clearing the parent's reference frees the Response to be placed in a new envelope.
        artifactResponse.setMessage(null);
        return response;
    }

    @SuppressWarnings("unchecked")
    private static <T extends XMLObject> T build(QName name) {
        return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
    }

    /**
     * Builds an empty Envelope and Body, then adds the given objects to the body in order.
     */
    private static Envelope envelope(XMLObject... bodyObjects) {
        Envelope envelope = build(Envelope.DEFAULT_ELEMENT_NAME);
        envelope.setBody(build(Body.DEFAULT_ELEMENT_NAME));
        for (XMLObject o : bodyObjects)
            envelope.getBody().getUnknownXMLObjects().add(o);
        return envelope;
    }

    /**
     * Returns the first ValidationException from either stage; if both stages pass, the test fails
     * with an AssertionError.
     */
    private static ValidationException rejected(SAMLResponseValidator validator, Envelope envelope) {
        try {
            validator.validateResponse(envelope);
            validator.validateResponse(envelope.getBody().getUnknownXMLObjects().get(0));
        } catch (ValidationException e) {
            return e;
        }
        throw new AssertionError("passed");
    }

    @Test
    public void artifactResponseToTheRequestPasses() throws Exception {
        // The inner Response answers _authn1, not _resolve1, yet it passes: in ArtifactResolve
        // mode, only the ArtifactResponse must answer the request id.
        SAMLResponseValidator validator = SAMLResponseValidator.newInstance(AR, "_resolve1", true);
        ArtifactResponse artifactResponse = artifactResponse();
        validator.validateResponse(envelope(artifactResponse));
        validator.validateResponse(artifactResponse);
    }

    @Test
    public void envelopeChecks() throws Exception {
        SAMLResponseValidator validator = SAMLResponseValidator.newInstance(AR, "_resolve1", true);
        Fault fault = build(Fault.DEFAULT_ELEMENT_NAME);
        fault.setCode(build(FaultCode.DEFAULT_ELEMENT_NAME));
        fault.getCode().setValue(new QName("http://schemas.xmlsoap.org/soap/envelope/", "Server"));
        fault.setMessage(build(FaultString.DEFAULT_ELEMENT_NAME));
        fault.getMessage().setValue("IdP down");
        // A SOAP fault is rejected with both its fault code and its fault string in the message.
        String message = rejected(validator, envelope(fault)).getMessage();
        assertTrue(message, message.contains("Server") && message.contains("IdP down"));

        // Two body objects are rejected, and so is a body object that does not match the request
        // type, in either direction.
        assertTrue(rejected(validator, envelope(artifactResponse(), artifactResponse())).getMessage().contains("more than one"));
        assertTrue(rejected(validator, envelope(response())).getMessage().contains("does not contain"));
        assertTrue(rejected(SAMLResponseValidator.newInstance(AQ, "_authn1", true), envelope(artifactResponse()))
                .getMessage().contains("does not contain"));
    }

    @Test
    public void artifactResponseChecks() throws Exception {
        // With false, the ArtifactResponse's own InResponseTo is still checked, as the _other case
        // shows.
        SAMLResponseValidator validator = SAMLResponseValidator.newInstance(AR, "_resolve1", false);
        ArtifactResponse otherId = artifactResponse();
        otherId.setInResponseTo("_other");
        assertTrue(rejected(validator, envelope(otherId)).getMessage().contains("_other"));

        ArtifactResponse failed = artifactResponse();
        failed.getStatus().getStatusCode().setValue("urn:oasis:names:tc:SAML:2.0:status:Requester");
        Throwable cause = rejected(validator, envelope(failed)).getCause();
        // The cause carries the very Status object of the response, and its message starts with
        // the status code.
        assertSame(failed.getStatus(), ((SAMLStatusException) cause).getStatus());
        assertTrue(cause.getMessage().contains("Requester"));

        ArtifactResponse empty = artifactResponse();
        empty.setMessage(null);
        // An ArtifactResponse with no wrapped message is rejected.
        assertTrue(rejected(validator, envelope(empty)).getMessage().contains("does not contain Response"));
    }

    @Test
    public void responseChecks() throws Exception {
        SAMLResponseValidator byId = SAMLResponseValidator.newInstance(AQ, "_query1", true);
        // The two validators differ only in the flag: byId also requires the Response to answer
        // _query1, while anyId accepts the sample's Response to _authn1.
        SAMLResponseValidator anyId = SAMLResponseValidator.newInstance(AQ, "_query1", false);
        Response response = response();
        anyId.validateResponse(envelope(response));
        anyId.validateResponse(response);
        assertTrue(rejected(byId, envelope(response())).getMessage().contains("_authn1"));

        Response failed = response();
        failed.getStatus().getStatusCode().setValue("urn:oasis:names:tc:SAML:2.0:status:Responder");
        assertTrue(rejected(anyId, envelope(failed)).getCause() instanceof SAMLStatusException);

        Response twoAssertions = response();
        Response other = response();
        // The second Assertion is first taken out of a separate Response, since it may have only
        // one parent.
        Assertion second = other.getAssertions().get(0);
        other.getAssertions().remove(second);
        twoAssertions.getAssertions().add(second);
        assertTrue(rejected(anyId, envelope(twoAssertions)).getMessage().contains("more than one Assertion"));

        Response noId = response();
        // A Response without an ID is rejected; the message is not checked.
        noId.setID(null);
        try {
            anyId.validateResponse(envelope(noId));
            fail();
        } catch (ValidationException expected) {
        }
    }
}
