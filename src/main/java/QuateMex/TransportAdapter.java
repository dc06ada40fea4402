/*
 * Adds nothing to TransportBase; all behavior is inherited.
 */
package QuateMex;

class TransportAdapter extends TransportBase
{
}
