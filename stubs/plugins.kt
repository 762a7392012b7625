// Stand-in for the host editor.
package fleet.kernel.plugins

class ContributionScope
