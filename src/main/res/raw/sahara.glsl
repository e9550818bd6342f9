// Sahara: sandy, washed-out warm tones.
void main(){
vec4 c=texture2D(hl_images[0],hlf_texcoord);
float l=dot(c.rgb,vec3(0.299,0.587,0.114));
vec3 s=mix(c.rgb,vec3(l),0.3)*vec3(1.10,1.00,0.82)+vec3(0.06,0.04,0.0);
gl_FragColor=vec4(clamp(s,0.0,1.0),c.a);
}
