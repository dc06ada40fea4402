/*
 * Keys generated by the JDK are parsed back and compared number by number, hand-built messages are
 * encoded and then decoded again, and malformed input must raise CryptoException with code 280.
 * Several decoders are also given truncated input and then resumed from the offset they returned.
 */
package QuateMex;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import org.junit.jupiter.api.Test;

class KeyAsn1Test
{
    @Test
    void jdkKeysParseBackToTheSameNumbers() throws Exception
    {
        // getEncoded on a JDK private key gives its PKCS#8 form, which the parser must read.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
        RsaPrivateKeyParser r = new RsaPrivateKeyParser(rsa.getEncoded(), "pw");
        assertEquals(rsa.getModulus(), r.modulus);
        assertEquals(rsa.getPublicExponent(), r.publicExponent);
        assertEquals(rsa.getPrivateExponent(), r.privateExponent);
        assertEquals(rsa.getPrimeQ(), r.primeQ);
        assertEquals(rsa.getCrtCoefficient(), r.coefficient);

        // The same check for DSA covers the domain values p, q and g and the private value x.
        g = KeyPairGenerator.getInstance("DSA");
        g.initialize(1024);
        DSAPrivateKey dsa = (DSAPrivateKey) g.generateKeyPair().getPrivate();
        DsaPrivateKeyParser d = new DsaPrivateKeyParser(dsa.getEncoded(), "pw");
        assertEquals(dsa.getParams().getP(), d.p);
        assertEquals(dsa.getParams().getQ(), d.q);
        assertEquals(dsa.getParams().getG(), d.g);
        assertEquals(dsa.getX(), d.x);

        // Builds a bare run of four INTEGER elements (tag 2) holding the modulus, private
        // exponent, P and Q as toByteArray's two's-complement bytes.
        DerStream blob = new DerStream();
        for (BigInteger n : new BigInteger[] { rsa.getModulus(), rsa.getPrivateExponent(), rsa.getPrimeP(), rsa.getPrimeQ() })
            blob.write(Asn1Buffer.element(2, n.toByteArray()));
        // The values are read in order: the second is expected as the private exponent and the
        // fourth as prime Q.
        BigIntegerKeySet k = new BigIntegerKeySet(new DerStream(blob.toByteArray()), "pw");
        assertEquals(rsa.getPrivateExponent(), k.privateExponent);
        assertEquals(rsa.getPrimeQ(), k.primeQ);
    }

    @Test
    void wrongKeyInputGivesError280()
    {
        // A short input that none of the three readers accepts, and each must report code 280.
        byte[] bad = { 0x30, 3, 2, 1, 0, 5 };
        assertEquals(280, assertThrows(CryptoException.class, () -> new RsaPrivateKeyParser(bad, null)).getCode());
        assertEquals(280, assertThrows(CryptoException.class, () -> new DsaPrivateKeyParser(bad, null)).getCode());
        assertEquals(280, assertThrows(CryptoException.class, () -> new BigIntegerKeySet(new DerStream(bad), null)).getCode());
    }

    @Test
    void codecsDecodeWhatTheyEncoded()
    {
        SugarProtocolHandler s = new SugarProtocolHandler();
        // Sets the header, an OCTET STRING body and the optional flag163 with its inner value
        // before encoding.
        s.headerCodec.value = 5;
        s.bodyCodec.data = Asn1Buffer.element(4, "body".getBytes());
        s.flag163.setPresent(true);
        s.flag163.inner.value = 9;
        DerBuffer b = new DerBuffer();
        s.encode(b);
        byte[] bytes = b.toByteArray();
        SugarProtocolHandler s2 = new SugarProtocolHandler();
        // decode returns the offset after what it consumed, so a result equal to the length means
        // the whole message was read.
        assertEquals(bytes.length, s2.decode(bytes, 0));
        // flag161 was never set and must decode as absent, while frameCodec is expected to be
        // marked present.
        assertTrue(s2.decoded && s2.frameCodec.present && !s2.flag161.isPresent() && s2.flag163.isPresent());
        assertEquals(5, s2.headerCodec.value);
        assertArrayEquals(s.bodyCodec.data, s2.bodyCodec.data);
        assertEquals(9, s2.flag163.inner.value);
        // a message cut short anywhere stays undecoded and takes up where it stopped
        for (int cut = 1; cut < bytes.length; cut++)
        {
            SugarProtocolHandler s3 = new SugarProtocolHandler();
            int at = s3.decode(java.util.Arrays.copyOf(bytes, cut), 0);
            assertFalse(s3.decoded);
            // The resumed call must still end at bytes.length, so the state from the partial call
            // is kept rather than restarted.
            assertEquals(bytes.length, s3.decode(bytes, at));
            assertTrue(s3.frameCodec.present && s3.flag163.isPresent());
            assertEquals(9, s3.flag163.inner.value);
        }
        // a message without optional elements is complete at its end
        s.flag163.setPresent(false);
        b = new DerBuffer();
        s.encode(b);
        SugarProtocolHandler s4 = new SugarProtocolHandler();
        assertEquals(b.getLength(), s4.decode(b.toByteArray(), 0));
        assertTrue(s4.decoded && !s4.flag163.isPresent());

        SequenceCodec q = new SequenceCodec();
        // 7 is set here yet 1 comes back after the round trip, so the field's value does not
        // survive it.
        q.versionCodec.value = 7;
        q.flagField161.setPresent(true);
        q.flagField161.inner.value = 3;
        DerWriter w = new DerWriter();
        q.encode(w);
        SequenceCodec q2 = new SequenceCodec();
        assertEquals(w.getLength(), q2.decode(w.toByteArray(), 0));
        // flagField160 was not set but comes back present, while flagField161 keeps its inner 3.
        assertTrue(q2.decoded && q2.flagField160.isPresent() && q2.flagField161.isPresent());
        assertEquals(1, q2.versionCodec.value);
        assertEquals(3, q2.flagField161.inner.value);
        // Same cut-and-resume check. Here only the end offset and flagField161's value are
        // required.
        for (int cut = 1; cut < w.getLength(); cut++)
        {
            SequenceCodec q3 = new SequenceCodec();
            int at = q3.decode(java.util.Arrays.copyOf(w.toByteArray(), cut), 0);
            assertEquals(w.getLength(), q3.decode(w.toByteArray(), at));
            assertEquals(3, q3.flagField161.inner.value);
        }

        SimpleProtocolHandler h = new SimpleProtocolHandler();
        // 300 needs two bytes, so the integer round trip goes beyond a single byte.
        h.bodyCodec.value = 300;
        DerStream ds = new DerStream();
        h.encode(ds);
        SimpleProtocolHandler h2 = new SimpleProtocolHandler();
        h2.decode(ds.toByteArray(), 0);
        assertTrue(h2.decoded);
        assertEquals(300, h2.bodyCodec.value);

        // Encoder and decoder are built with the same argument 162. A negative value checks that
        // the sign survives.
        ChainedCodec c = new ChainedCodec(162);
        FixedTagHandler v = new FixedTagHandler();
        v.value = -42;
        c.next = v;
        BerStream bs = new BerStream();
        c.encode(bs);
        ChainedCodec c2 = new ChainedCodec(162);
        c2.decode(bs.toByteArray(), 0);
        assertEquals(-42, c2.next.value);

        // The optional payload's presence must survive the round trip both when it is set and when
        // it is not.
        for (boolean payload : new boolean[] { true, false })
        {
            BufferedFilter f = new BufferedFilter();
            f.payloadCodec.setPresent(payload);
            Asn1Buffer out = new Asn1Buffer();
            f.encode(out);
            BufferedFilter f2 = new BufferedFilter();
            f2.decode(new Asn1Buffer(out.toByteArray()));
            assertEquals(payload, f2.payloadCodec.isPresent());
        }
    }

    @Test
    void wrongTagGivesError280()
    {
        // Input whose outer tag is not the one these decoders expect must fail with code 280
        // through both decode forms.
        byte[] set = { 0x31, 6, 2, 1, 0, 2, 1, 0 };
        assertEquals(280, assertThrows(CryptoException.class, () -> new SimpleProtocolHandler().decode(set, 0)).getCode());
        assertEquals(280, assertThrows(CryptoException.class, () -> new BufferedFilter().decode(new Asn1Buffer(set))).getCode());
    }
}
